package com.zalvono.DScam.timeline
