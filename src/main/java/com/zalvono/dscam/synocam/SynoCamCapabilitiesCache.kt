package com.zalvono.dscam.synocam

/**
 * Singleton cache for storing camera capabilities data, keyed by model name.
 */
object SynoCamCapabilitiesCache {
    /**
     * Null means nothing has been loaded. An empty map still counts as valid. Reads are not
     * synchronized, but writes replace the whole map at once.
     */
    private var capabilitiesMap: Map<String, SynoCamCapability>? = null

    /**
     * Check if the cache is valid (not null)
     */
    fun isCacheValid(): Boolean {
        return capabilitiesMap != null
    }

    /**
     * Update the cache with new capabilities data
     * @param capabilities List of SynoCamCapability objects to cache
     */
    @Synchronized
    fun updateCache(capabilities: List<SynoCamCapability>) {
        // If two entries share a modelName, the later one wins. An empty list leaves the cache
        // valid but empty.
        capabilitiesMap = capabilities.associateBy { it.modelName }
    }

    /**
     * Get capability for a specific camera model
     * @param modelName Camera model name (e.g., "BC500", "CC400W")
     * @return SynoCamCapability if found, null otherwise
     */
    fun getCapability(modelName: String): SynoCamCapability? {
        return capabilitiesMap?.get(modelName)
    }

    /**
     * Clear the cache
     */
    @Synchronized
    fun clear() {
        capabilitiesMap = null
    }

    /**
     * Get all cached capabilities as a list
     * @return List of all cached SynoCamCapability objects
     */
    fun getAllModels(): List<SynoCamCapability> {
        // Returns an empty list when nothing has been loaded.
        return capabilitiesMap?.values?.toList() ?: emptyList()
    }
}
