package com.zalvono.dscam.pip
