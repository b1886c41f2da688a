package com.zalvono.DScam.webapi.manager
