package com.zalvono.dscam.timeline
