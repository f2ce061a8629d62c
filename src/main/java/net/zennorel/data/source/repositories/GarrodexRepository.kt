/*
 * Declares the contract for dream data. Flow-returning methods let callers observe dreams as they
 * change. Suspend methods do one-off work and report success or failure through a Resource
 * wrapper.
 */
package net.zennorel.data.source.repositories

import app.di.Result as Resource
import java.time.LocalDate
import dream.api.Assessment
import dream.api.Dream
import kotlinx.coroutines.flow.Flow

interface GarrodexRepository {

    fun getState(): Flow<Dream?>

    suspend fun checkDreamLimit(): Resource<Unit>

    fun observeDreams(): Flow<List<Dream>>

    fun observeDream(id: Int): Flow<Dream?>

    suspend fun getDreams(offset: Int): Resource<List<Dream>>

    suspend fun updateAssessment(
        dreamId: Int,
        mood: Int,
        sleep: Int,
        clarity: Int
    ): Resource<Assessment>

    suspend fun createInterpretation(date: LocalDate, dream: String): Resource<Dream>

    suspend fun readInterpretation(id: Int): Resource<Dream>

    suspend fun createAssessment(
        dreamId: Int,
        mood: Int,
        sleep: Int,
        clarity: Int
    ): Resource<Assessment>

    suspend fun createImage(dreamId: Int): Resource<Unit>

    /**
     * Unlike the other write operations, this is neither suspending nor returning a Resource, so
     * callers get no outcome from it.
     */
    fun deleteDream(id: Int)
}
