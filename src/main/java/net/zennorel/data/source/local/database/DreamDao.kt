package net.zennorel.data.source.local.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.chat.model.ChatResponse
import kotlinx.coroutines.flow.Flow

@Dao
interface DreamDao {

    /**
     * INSERT OR REPLACE deletes the old row on an id clash and writes a new one, so any column not
     * in this list goes back to its default.
     */
    @Query(
        """
        INSERT OR REPLACE INTO ChatResponse (
            id, title, date, image, shareImage, state, isHidden, isPinned, isArchived,
            prompt, interpretation, assessment, chat, chatId,
            created_at, updated_at, rating, rating_comment,
            timestamp, userId,
            sessionId, sessionDate, sessionTime,
            duration, type, category, tag,
            note, source, score, isVerified,
            language, country, region, city,
            timezone,
            isPublic, isDraft, isDeleted,
            tags, keywords, emotions, symbols, location
        ) VALUES (
            :id, :title, :date, :image, :shareImage, :state, :isHidden, :isPinned, :isArchived,
            :prompt, :interpretation, :assessment, :chat, :chatId,
            :createdAt, :updatedAt, :rating, :ratingComment,
            :timestamp, :userId,
            :sessionId, :sessionDate, :sessionTime,
            :duration, :type, :category, :tag,
            :note, :source, :score, :isVerified,
            :language, :country, :region, :city,
            :timezone,
            :isPublic, :isDraft, :isDeleted,
            :tags, :keywords, :emotions, :symbols, :location
        )
        """
    )
    /**
     * Every column in the INSERT must have a parameter with the same name, so renaming one side
     * breaks the query when Room builds it.
     */
    suspend fun upsertDream(
        id: String,
        title: String,
        date: String,
        image: String?,
        shareImage: String?,
        state: String,
        isHidden: Boolean,
        isPinned: Boolean,
        isArchived: Boolean,

        prompt: String,
        interpretation: String?,
        assessment: String?,
        chat: String?,
        chatId: String,

        createdAt: String?,
        updatedAt: String?,
        rating: Int?,
        ratingComment: String?,

        timestamp: Long?,
        userId: String?,

        sessionId: String?,
        sessionDate: String?,
        sessionTime: String?,

        duration: Int?,
        type: String?,
        category: String?,
        tag: String?,

        note: String?,
        source: String?,
        score: Float?,
        isVerified: Boolean?,

        language: String?,
        country: String?,
        region: String?,
        city: String?,

        timezone: String?,

        isPublic: Boolean?,
        isDraft: Boolean?,
        isDeleted: Boolean?,

        tags: String?,
        keywords: String?,
        emotions: String?,
        symbols: String?,

        location: String?
    )


    /**
     * REPLACE overwrites the whole row that has the same primary key, including fields set by the
     * partial UPDATE queries below.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDream(dream: ChatResponse)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDreams(dreams: List<ChatResponse>)

    /**
     * Changes only the two image columns and leaves the rest of the row as it is; if no row has
     * this id, nothing happens.
     */
    @Query("UPDATE ChatResponse SET image=:image, shareImage=:shareImage WHERE id=:id")
    suspend fun updateDreamImage(
        id: String,
        image: String?,
        shareImage: String?,
    )

    /**
     * The dates are compared as text, so the order is only by time when the strings have a
     * fixed-width, sortable format.
     */
    @Query("SELECT * FROM ChatResponse ORDER BY date ASC")
    suspend fun getAllDreams(): List<ChatResponse>

    /**
     * Emits null while no row has this id, and emits again whenever the table changes.
     */
    @Query("SELECT * FROM ChatResponse WHERE id=:id")
    fun observeDream(id: String): Flow<ChatResponse?>

    @Query("SELECT * FROM ChatResponse ORDER BY date ASC")
    fun observeDreams(): Flow<List<ChatResponse>>

    @Query("SELECT * FROM ChatResponse WHERE id=:id")
    suspend fun getDream(id: String): ChatResponse?

    @Query(
        """
        UPDATE ChatResponse SET
            ownerId=:ownerId, title=:title, date=:date, image=:image, shareImage=:shareImage, state=:state,
            isHidden=:isHidden, isPinned=:isPinned, isArchived=:isArchived,
            prompt=:prompt, interpretation=:interpretation, assessment=:assessment, chat=:chat, chatId=:chatId,
            created_at=:createdAt, updated_at=:updatedAt, rating=:rating, rating_comment=:ratingComment,
            timestamp=:timestamp, userId=:userId,
            sessionId=:sessionId, sessionDate=:sessionDate, sessionTime=:sessionTime,
            duration=:duration, type=:type, category=:category, tag=:tag,
            note=:note, source=:source, score=:score, isVerified=:isVerified,
            language=:language, country=:country, region=:region, city=:city,
            timezone=:timezone,
            isPublic=:isPublic, isDraft=:isDraft, isDeleted=:isDeleted,
            tags=:tags, keywords=:keywords, emotions=:emotions, symbols=:symbols, location=:location
        WHERE id=:id
        """
    )
    /**
     * Unlike upsertDream, this also sets ownerId and never inserts, so an id with no row is
     * ignored.
     */
    suspend fun updateDreamDetails(
        id: String,
        ownerId: Int,
        title: String,
        date: String,
        image: String?,
        shareImage: String?,
        state: String,
        isHidden: Boolean,
        isPinned: Boolean,
        isArchived: Boolean,
        prompt: String,
        interpretation: String?,
        assessment: String?,
        chat: String?,
        chatId: String,
        createdAt: String?,
        updatedAt: String?,
        rating: Int?,
        ratingComment: String?,
        timestamp: Long?,
        userId: String?,
        sessionId: String?,
        sessionDate: String?,
        sessionTime: String?,
        duration: Int?,
        type: String?,
        category: String?,
        tag: String?,
        note: String?,
        source: String?,
        score: Float?,
        isVerified: Boolean?,
        language: String?,
        country: String?,
        region: String?,
        city: String?,
        timezone: String?,
        isPublic: Boolean?,
        isDraft: Boolean?,
        isDeleted: Boolean?,
        tags: String?,
        keywords: String?,
        emotions: String?,
        symbols: String?,
        location: String?
    )

    /**
     * The parameters are bound by name, not by position, so the order of reviewScore and result in
     * the signature does not matter.
     */
    @Query("UPDATE ChatResponse SET isMarkedArchived=:isMarkedArchived, shareImage=:shareImage, date=:date, result=:result, reviewScore=:reviewScore, imageUrl=:imageUrl, interpretation=:interpretation, digestImageUrl=:digestImageUrl, score=:score, state=:state WHERE id=:id")
    suspend fun updateDreamStatus(
        id: String,
        isMarkedArchived: Boolean,
        shareImage: String?,
        date: String?,
        reviewScore: Int?,
        result: String?,
        imageUrl: String?,
        interpretation: String?,
        digestImageUrl: String?,
        score: Float?,
        state: String
    )

    /**
     * Touches only these two columns, so a later insertDream with an older object would overwrite
     * them.
     */
    @Query("UPDATE ChatResponse SET reviewScore=:reviewScore, result=:result WHERE id=:id")
    suspend fun updateDreamReviewScore(
        id: String,
        result: String?,
        reviewScore: Int?,
    )

}
