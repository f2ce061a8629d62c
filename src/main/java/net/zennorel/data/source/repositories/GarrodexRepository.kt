package net.zennorel.data.source.repositories

import app.di.Result as Resource
import java.time.LocalDate
import model.Dream
import model.DreamRecord

interface GarrodexRepository {

    /**
     * Current state of the repository, exposed for observers.
     */
    val state: s7.j_2

    suspend fun refresh(): Resource<Unit>

    fun observeDreams(): ObserveDreamsMapFlow

    fun observeDream(id: Int): ObserveDreamMapFlow

    /**
     * Loads one page of dreams starting at the given offset.
     */
    suspend fun getDreams(offset: Int): Resource<List<Dream>>

    suspend fun createDream(
        clarityOfDream: Int,
        mood: Int,
        sleepQuality: Int,
        rating: Int
    ): Resource<DreamRecord>

    suspend fun createDreamOn(date: LocalDate, text: String): Resource<Dream>

    suspend fun readInterpretation(id: Int): Resource<Dream>

    suspend fun updateDream(
        id: Int,
        clarityOfDream: Int,
        mood: Int,
        sleepQuality: Int
    ): Resource<DreamRecord>

    /**
     * Suspends and reports the outcome as a Resource, unlike deleteDream, which returns nothing.
     */
    suspend fun removeDream(id: Int): Resource<Unit>

    fun deleteDream(id: Int)
}
