package com.zalvono.dscam.repositories

/**
 * Marks a class that fetches one kind of data for view models, from the server or a camera.
 */
interface BaseRepository
