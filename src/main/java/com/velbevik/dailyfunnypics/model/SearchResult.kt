package com.velbevik.dailyfunnypics.model

/**
 * Declares no members, so an instance carries no data.
 */
class SearchResult
