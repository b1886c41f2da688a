package com.zalvono.DScam.pip
