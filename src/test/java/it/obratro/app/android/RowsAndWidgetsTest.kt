/*
 * Tests parts below the screens without launching the activity. These are Gson parsing of home
 * rows, EmptyRecyclerView switching between the list and its empty view, ZXingScannerView decoding
 * a QR code drawn into a synthetic camera frame, and ConnectivityInterceptor failing OkHttp calls
 * when there is no network. Each test builds its objects directly on the Robolectric application
 * context.
 */
package it.obratro.app.android

import android.hardware.Camera
import android.net.ConnectivityManager
import android.os.Looper.getMainLooper
import android.view.*
import android.view.View.MeasureSpec.*
import androidx.recyclerview.widget.RecyclerView
import com.belvadex.atlas.Atlas
import com.belvadex.dafne.*
import com.google.gson.reflect.TypeToken
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import it.obratro.app.android.data.models.Article
import it.obratro.app.android.network.interceptors.ConnectivityInterceptor
import it.obratro.app.android.widget.EmptyRecyclerView
import me.dm7.barcodescanner.core.CameraWrapper
import me.dm7.barcodescanner.zxing.ZXingScannerView
import okhttp3.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import java.io.IOException

class RowsAndWidgetsTest : AppTestBase() {
    private val context = RuntimeEnvironment.getApplication()

    @Test fun homeRowsBecomeRowsWithTheirResourceModels() {
        // The assertions fix the parsing rules. A missing _id becomes "" and a missing width
        // becomes 12, while 4.0 reads as 4. subtype BASE turns an Article model into
        // HomeBlockStandard, and a HomeBlockStandard with provider Article becomes an Article. An
        // unknown model falls back to HomeBlockStandard, and a missing model gives a null
        // resource. An unknown pagination such as sideways becomes NONE, and the bare 5 parses to
        // a null row.
        val rows: List<Row?> = Atlas.gson.fromJson("""[{"_id":"r1","pagination":"paged","pageControls":true,"ratio":1.5,"children":[
            {"_id":"a","width":6,"resourceModel":"Article","resource":{"_id":"1","title":"T"}},
            {"width":4.0,"resourceModel":"Article","resource":{"subtype":"BASE","title":"S"}},
            {"resourceModel":"HomeBlockStandard","resource":{"subtype":"base","provider":"Article","_id":"2"}},
            {"resourceModel":"Nowhere","resource":{"title":"U"}},
            {"resource":{"title":"V"}}]},{"ratio":2,"pagination":"sideways"},5]""", object : TypeToken<List<Row?>>() {}.type)
        // Destructuring takes exactly the three parsed rows.
        val (first, second, third) = rows
        assertEquals(listOf("r1", Pagination.PAGED, true, 1.5f), listOf(first!!.id, first.pagination, first.pageControls, first.ratio))
        val items = first.children!!
        assertEquals(listOf("a", ""), items.take(2).map { it.id })
        assertEquals(listOf(6, 4, 12, 12, 12), items.map { it.width })
        assertEquals(listOf("T", "S", "2", "U"), listOf((items[0].resource as Article).title,
                (items[1].resource as HomeBlockStandard).title, (items[2].resource as Article)._id, (items[3].resource as HomeBlockStandard).title))
        assertEquals(listOf("Article", "HomeBlockStandard", "Article", "Nowhere", null), items.map { it.resourceModel })
        assertNull(items[4].resource)
        assertEquals(listOf("", Pagination.NONE, false, 2f, null), listOf(second!!.id, second.pagination, second.pageControls, second.ratio, second.children))
        assertNull(third)
    }

    @Test fun emptyRecyclerViewShowsItsEmptyViewWhileTheAdapterIsEmpty() {
        val items = mutableListOf<String>()
        val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = items.size
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(View(context)) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
        }
        val list = EmptyRecyclerView(context)
        val empty = View(context)
        list.adapter = adapter
        list.setEmptyView(empty)
        // With no items, the list is GONE and the empty view VISIBLE; the insert and removal below
        // must swap them each time.
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(list.visibility, empty.visibility))
        items.add("a")
        adapter.notifyItemInserted(0)
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(list.visibility, empty.visibility))
        items.clear()
        adapter.notifyItemRemoved(0)
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(list.visibility, empty.visibility))
        // Even with the adapter still empty, hiding the list by other means must hide the empty
        // view too.
        list.visibility = View.INVISIBLE
        assertEquals(View.GONE, empty.visibility)
    }

    @Test fun scannerHandsAQrCodeToItsHandlerOnce() {
        // Registering camera 0 with ShadowCamera lets Camera.open() return a camera.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo())
        val camera = Camera.open()
        val scanner = ZXingScannerView(context)
        scanner.setupLayout(CameraWrapper.getWrapper(camera, 0))
        // Measuring and laying out at 640x480 gives the view the size that getFramingRectInPreview
        // works from.
        scanner.measure(makeMeasureSpec(640, EXACTLY), makeMeasureSpec(480, EXACTLY))
        scanner.layout(0, 0, 640, 480)
        val rect = scanner.getFramingRectInPreview(640, 480)
        // An NV21 frame holds a 640x480 luminance plane plus half as many chroma bytes, 460800 in
        // all. Filling it with 0x80 gives a uniform frame with no code in it.
        val blank = ByteArray(640 * 480 * 3 / 2) { 0x80.toByte() }
        val frame = blank.copyOf()
        val code = QRCodeWriter().encode("ipapp://news/1", BarcodeFormat.QR_CODE, rect.width(), rect.height())
        for (y in 0 until rect.height()) for (x in 0 until rect.width()) {
            // The QR is written only into the luminance plane, one row per 640 bytes, with dark
            // modules 0 and light ones -1 (0xFF). If the rect started at left 150 and top 100,
            // module (0,0) would land at 100*640+150 = 64150.
            frame[(rect.top + y) * 640 + rect.left + x] = if (code[x, y]) 0 else -1
        }
        val results = mutableListOf<String>()
        // This frame arrives before any handler is set, and the blank frame holds no code, so
        // neither may add a result. The two deliveries of the code that follow must together add
        // exactly one.
        scanner.onPreviewFrame(frame, camera)
        scanner.setResultHandler { results.add(it.text) }
        scanner.onPreviewFrame(blank, camera)
        shadowOf(camera).invokePreviewCallback(frame)
        shadowOf(getMainLooper()).idle()
        scanner.onPreviewFrame(frame, camera)
        shadowOf(getMainLooper()).idle()
        assertEquals(listOf("ipapp://news/1"), results)
    }

    @Test fun withoutAConnectionARequestFailsBeforeReachingTheServer() {
        val client = OkHttpClient.Builder().addInterceptor(ConnectivityInterceptor(context)).build()
        val request = Request.Builder().url(System.getProperty("atlas.baseUrl") + "news/1").build()
        // With a network, the call passes the interceptor and reaches the server.
        assertEquals(200, client.newCall(request).execute().code)
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // With no active network, the interceptor must throw before sending, so the server still
        // counts only the first request.
        assertThrows(IOException::class.java) { client.newCall(request).execute() }
        assertEquals(1, requests().size)
    }
}
