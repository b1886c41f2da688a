package com.zalvono.dscam.reclist
