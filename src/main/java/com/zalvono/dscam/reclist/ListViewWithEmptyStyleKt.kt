package com.zalvono.DScam.reclist
