package com.zalvono.DScam.widgets
