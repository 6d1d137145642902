/*
 * Declares an identity repository contract and an implementation that adds no members.
 */
package data

interface IdentityRepository

class IdentityRepositoryImpl : IdentityRepository
