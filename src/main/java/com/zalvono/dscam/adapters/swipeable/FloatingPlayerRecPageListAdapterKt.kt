package com.zalvono.DScam.adapters.swipeable
