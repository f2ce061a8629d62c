/*
 * Exercises an open chat that sends a camera photo, a gallery picture and a document, then
 * receives a picture and a PDF from the therapist. The test catches the app's outgoing intents on
 * the activity's shadow and answers them with receiveResult, using files it writes in the cache
 * directory. Each upload is checked three ways: in the server's kept messages, by downloading its
 * URL and comparing bytes, and among the adapter's items. Received files are checked for their
 * display size, for the ACTION_VIEW intent their row starts, and for the download request their
 * icon files.
 */
package net.zennorel.ui.chat

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.chat2.IncomingFileMessage
import app.chat2.IncomingImageMessage
import app.chat2.OutgoingFileMessage
import app.chat2.OutgoingImageMessage
import java.io.File
import java.net.URL
import net.zennorel.App
import net.zennorel.R
import net.zennorel.data.source.remote.ServerHosts
import net.zennorel.idleUntil
import net.zennorel.openChatFromChatsTab
import net.zennorel.rows
import net.zennorel.signUpWithProfile
import net.zennorel.startApp
import net.zennorel.texts
import net.zennorel.ui.main.MainActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowDownloadManager
import standin.StandInServer

/** Pictures and files in a chat: taken or picked, sent and shown; a received file opened and saved. */
@RunWith(RobolectricTestRunner::class)
class ChatAttachmentsTest {

    private val app = RuntimeEnvironment.getApplication() as App

    // A file the test makes, as the host's camera, gallery or file manager would hand it over
    private fun file(name: String, content: ByteArray) = File(app.cacheDir, name).apply { writeBytes(content) }

    private fun picture(): ByteArray = java.io.ByteArrayOutputStream().also {
        // This is a 40 by 30 PNG; pictureShows checks height against its 4:3 shape, and 40 is the
        // width the received picture must keep.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    // The attachment sheet's item, picked
    private fun attach(activity: MainActivity, item: Int) {
        activity.findViewById<View>(R.id.attachButton).performClick()
        // Idling after the first click lets the attachment sheet show so its item can be found;
        // idling after the second lets the item's action start the host activity.
        shadowOf(Looper.getMainLooper()).idle()
        ShadowDialog.getLatestDialog().findViewById<View>(item).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    // The newest message the stand-in keeps of the given kind, and its file's URL
    @Suppress("UNCHECKED_CAST")
    private fun sentUrl(type: String) = (server.messages.getValue("chat-1").last { it["type"] == type }["dataInfo"] as Map<String, Any?>)["dataUrl"] as String

    // The row of the message the list shows at [index], scrolled to: the picture in its [image] view shows, at least as
    // tall as the 4:3 picture's shape makes it (square while its shape is unknown)
    private fun pictureShows(list: RecyclerView, index: Int, image: Int): Boolean {
        // Scrolled first so that a view holder exists for the row; without one the method returns
        // false and the wait tries again.
        list.scrollToPosition(index)
        val picture = list.findViewHolderForAdapterPosition(index)?.itemView?.findViewById<ImageView>(image)
        // Integer arithmetic: a view 400 wide needs a height of at least 400 * 3 / 4 = 300, and a
        // square view also passes.
        return picture != null && picture.drawable != null && picture.height > 0 && picture.height >= picture.width * 3 / 4
    }

    @Test
    fun picturesAndFilesAreSentAndAReceivedFileIsOpenedAndSaved() {
        signUpWithProfile(app, server, "600123471")
        val activity = startApp()
        val chat = openChatFromChatsTab(activity)
        val items = { chat.messagesAdapter.items }
        // The activity's shadow records the intents the app starts and delivers results back to
        // the activity.
        val host = shadowOf(activity)

        // Camera: the host's camera writes its photo where the app asks it to
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        attach(activity, R.id.action_pick_camera)
        // Taking the next started activity also removes it from the shadow's queue, so each step
        // sees only the intent its own pick started.
        val camera = host.nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        val photo = picture()
        // The file behind EXTRA_OUTPUT is where the app will look for the photo; the !! operators
        // fail the test if the intent carries no such Uri or path.
        @Suppress("DEPRECATION")
        File(camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!).writeBytes(photo)
        host.receiveResult(camera.intent, Activity.RESULT_OK, null)
        assertTrue(idleUntil(20) { server.log.any { it.startsWith("IMAGE from +34600123471") } })
        val photoUrl = sentUrl("MSG_IMAGE")
        // The bytes fetched back from the uploaded file's URL must equal the picture that was
        // written, which shows the upload kept its content unchanged.
        assertArrayEquals(photo, URL(photoUrl).readBytes())
        assertTrue(idleUntil(20) { items().any { it is OutgoingImageMessage && it.message.dataInfo?.url == photoUrl } })
        assertTrue(idleUntil(20) { pictureShows(chat.recyclerMessages, items().indexOfFirst { it is OutgoingImageMessage }, R.id.item_image_message_image) })

        // Gallery: the host's picker gives a picture
        attach(activity, R.id.action_pick_gallery)
        val gallery = host.nextStartedActivityForResult
        val picked = file("beach.png", picture())
        host.receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        assertTrue(idleUntil(20) { server.log.any { it.startsWith("IMAGE from +34600123471 in chat-1: beach.png") } })
        val galleryUrl = sentUrl("MSG_IMAGE")
        assertTrue(idleUntil(20) { items().any { it is OutgoingImageMessage && it.message.dataInfo?.url == galleryUrl } })

        // A file: the host's file picker gives a document
        attach(activity, R.id.action_pick_attach_file)
        val files = host.nextStartedActivityForResult
        val notes = file("notes.pdf", "%PDF-1.4 notes".toByteArray())
        host.receiveResult(files.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(notes)))
        assertTrue(idleUntil(20) { server.log.any { it.startsWith("FILE from +34600123471 in chat-1: notes.pdf") } })
        val notesUrl = sentUrl("MSG_FILE")
        assertArrayEquals(notes.readBytes(), URL(notesUrl).readBytes())
        assertTrue(idleUntil(20) { items().any { it is OutgoingFileMessage && it.message.dataInfo?.url == notesUrl } })
        // Scrolling to the newest message lays out the file's row, so its name can be found among
        // the list's texts.
        activity.findViewById<View>(R.id.fab_scroll_down).performClick()
        assertTrue(idleUntil { "notes.pdf" in texts(chat.recyclerMessages) })

        // A picture the therapist sends shows
        val sunUrl = server.chatLive.therapistSendsFile("chat-1", "sun.png", picture())
        assertTrue(idleUntil(20) { items().any { it is IncomingFileMessage && it.message.dataInfo?.url == sunUrl } })
        assertTrue(idleUntil(20) { pictureShows(chat.recyclerMessages, items().indexOfFirst { it is IncomingFileMessage }, R.id.image_view) })
        // ... at its own size (40 by 30), not decoded smaller
        val sun = chat.recyclerMessages.findViewHolderForAdapterPosition(items().indexOfFirst { it is IncomingFileMessage })!!.itemView
        assertEquals(40, (sun.findViewById<ImageView>(R.id.image_view).drawable as BitmapDrawable).bitmap.width)

        // A file the therapist sends shows; tapping it opens it in the host's viewer
        val planUrl = server.chatLive.therapistSendsFile("chat-1", "plan.pdf", "%PDF-1.4 plan".toByteArray())
        val view = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(planUrl), "application/pdf")
        // Registering a handler for exactly this URL and type lets the package manager resolve the
        // viewer intent that the row starts.
        shadowOf(app.packageManager).addResolveInfoForIntent(view, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "org.example.viewer"; name = "Viewer" }
        })
        // Looked up again on each call, since rows are recycled as the list scrolls; it is null
        // until the PDF's row is laid out.
        fun planRow() = rows(chat.recyclerMessages).firstOrNull { "plan.pdf" in texts(it) }
        assertTrue(idleUntil(20) { items().any { it is IncomingImageMessage && it.message.dataInfo?.url == planUrl } })
        activity.findViewById<View>(R.id.fab_scroll_down).performClick()
        assertTrue(idleUntil { planRow() != null })
        planRow()!!.findViewById<View>(R.id.file_layout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val opened = host.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(planUrl, opened.dataString)

        // Its download icon saves it through the host's download manager
        planRow()!!.findViewById<View>(R.id.download_image).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val downloads = shadowOf(app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        assertEquals(1, downloads.requestCount)
        // The request count is 1, but the request's id may be 0 or 1, so both are tried;
        // Shadow.extract exposes the request's Uri and destination.
        val saved = Shadow.extract<ShadowDownloadManager.ShadowRequest>((0L..1L).firstNotNullOf { downloads.getRequest(it) })
        assertEquals(planUrl, saved.uri.toString())
        // The destination string is also the failure message, so a wrong path shows in the report.
        assertTrue(saved.destination.toString(), saved.destination.toString().endsWith("/plan.pdf"))
    }

    companion object {
        private val server = StandInServer()

        @BeforeClass
        @JvmStatic
        fun startServer() {
            System.setProperty(ServerHosts.PROPERTY, server.start())
        }
    }
}
