package cache

interface MemoryCache

class MemoryCacheImpl : MemoryCache
