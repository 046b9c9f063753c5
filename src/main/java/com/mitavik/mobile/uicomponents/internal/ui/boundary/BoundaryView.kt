/*
 * Draws boundary graphics on a transparent TextureView from a message queue, so public calls only
 * post messages. Each call becomes a Message whose what field selects a handler in DrawQueue.
 * Handlers create the BoundaryDrawer lazily once a canvas can be locked, and retry after 50 ms
 * while one cannot. Once the drawer exists, a self-reposting draw message keeps redrawing.
 * surfaceLock is held around every canvas lock and post, and onSurfaceTextureDestroyed takes the
 * same lock, so that callback waits for any frame in progress before letting the surface go.
 */
package com.mitavik.mobile.uicomponents.internal.ui.boundary

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.SurfaceTexture
import android.os.Message
import android.util.AttributeSet
import android.view.TextureView
import java.util.concurrent.locks.ReentrantLock
import unnamed.AsyncQueue
import unnamed.BoundaryData
import unnamed.BoundaryDrawer
import unnamed.BoundaryViewSettings
import unnamed.Logger

internal class BoundaryView(
        context: Context,
        attrs: AttributeSet
) : TextureView(context, attrs), TextureView.SurfaceTextureListener {

    private val surfaceLock = ReentrantLock()
    private val drawQueue = DrawQueue()

    init {
        surfaceTextureListener = this
        // Non-opaque, so whatever lies behind the view shows through where nothing is drawn.
        isOpaque = false
    }

    fun interface DrawCallback {
        fun onDraw(canvas: Canvas)
    }

    fun showBoundary() {
        Logger.d(TAG, "showBoundary")
        drawQueue.postHideAll()
    }

    fun showCornersTip() {
        Logger.d(TAG, "showCornersTip")
        drawQueue.postCornersTip()
    }

    fun stopAnimation() {
        Logger.d(TAG, "stopAnimation")
        drawQueue.postStopAnimation()
    }

    override fun onDetachedFromWindow() {
        Logger.d(TAG, "onDetachedFromWindow")
        // Posting the finish message clears the drawer, so later draw messages paint nothing, and
        // calls stop on the queue.
        stopAnimation()
        super.onDetachedFromWindow()
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        Logger.d(TAG, "onSurfaceTextureAvailable")
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        Logger.d(TAG, "onSurfaceTextureSizeChanged")
        // Size changes only take effect once a drawer exists; see handleSurfaceSizeChanged.
        drawQueue.postSurfaceSizeChanged()
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        Logger.d(TAG, "onSurfaceTextureDestroyed")
        // Locking and unlocking with nothing in between only waits for a draw call holding
        // surfaceLock to finish. Returning true then lets the TextureView release the surface.
        try {
            surfaceLock.lock()
            Logger.d(TAG, "onSurfaceTextureDestroyed: inside lock")
        } finally {
            surfaceLock.unlock()
        }
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {

    }

    fun updateSettings(settings: BoundaryViewSettings) {
        Logger.d(TAG, "updateSettings")
        drawQueue.queueSettings(settings)
    }

    fun showBoundaryData(boundaryData: BoundaryData) {
        Logger.d(TAG, "showBoundary")
        drawQueue.queueBoundary(boundaryData)
    }

    private inner class DrawQueue : AsyncQueue("AsyncDrawQueue") {
        @Volatile
        private var drawer: BoundaryDrawer? = null
        @Volatile
        private var settings: BoundaryViewSettings = BoundaryViewSettings()

        fun finish() {
            Logger.d(TAG, "finish")
            drawer = null
            stop()
        }

        private fun createDrawMessage(): Message =
                Message.obtain().apply {
                    what = MSG_DRAW
                }

        private fun createFinishMessage(): Message =
                Message.obtain().apply {
                    what = MSG_FINISH
                }

        fun queueBoundary(boundaryData: BoundaryData) =
                sendMessage(createBoundaryMessage(boundaryData))

        private fun createBoundaryMessage(data: BoundaryData): Message =
                Message.obtain().apply {
                    what = MSG_SHOW_BOUNDARY
                    obj = data
                }

        private fun createHideAllMessage(): Message =
                Message.obtain().apply {
                    what = MSG_HIDE_ALL
                }

        private fun createCornersTipMessage(): Message =
                Message.obtain().apply {
                    what = MSG_SHOW_CORNERS_TIP
                }

        private fun createSurfaceSizeMessage(): Message =
                Message.obtain().apply {
                    what = MSG_SURFACE_SIZE_CHANGED
                }

        private fun ensureDrawer() {
            if (drawer == null) {
                // The drawer is built inside draw, so it is created only when lockCanvas returns a
                // canvas, and it takes the view's current width and height. While the surface is
                // not ready, drawer stays null.
                draw { drawer = BoundaryDrawer(width.toFloat(), height.toFloat(), settings) }
                // Creating the drawer starts the draw loop: the first MSG_DRAW is sent here, and
                // each handleDraw sends the next one.
                drawer?.let {
                    sendMessage(createDrawMessage())
                }
            }
        }

        private fun handleDraw() {
            Logger.d(TAG, "onDrawMessage")

            // The next draw message is sent before drawing, so frames follow one another for as
            // long as messages are handled. handleSurfaceSizeChanged removes the pending ones.
            sendMessage(createDrawMessage())
            draw { canvas -> drawer?.draw(canvas) }
        }

        private fun handleFinish() {
            finish()
        }

        private fun handleHideAll() {
            Logger.d(TAG, "onHideAllMessage")
            ensureDrawer()
            val localDrawer = drawer
            // If the surface is not ready yet, the same request is retried after 50 ms until
            // ensureDrawer succeeds.
            if (localDrawer != null) {
                localDrawer.hideAll()
            } else
                sendMessageDelayed(createHideAllMessage(), 50)
        }

        private fun handleCornersTip() {
            Logger.d(TAG, "onShowCornersTipMessage")
            ensureDrawer()
            val localDrawer = drawer
            if (localDrawer != null) {
                localDrawer.showCornersTip()
            } else
                sendMessageDelayed(createCornersTipMessage(), 50)
        }

        private fun handleShowBoundary(msg: Message) {
            Logger.d(TAG, "onShowBoundaryMessage")

            ensureDrawer()
            // The cast relies on MSG_SHOW_BOUNDARY messages being built only by
            // createBoundaryMessage, with a BoundaryData obj.
            val data = msg.obj as BoundaryData
            val localDrawer = drawer
            if (localDrawer != null) {
                localDrawer.showBoundary(data)
            } else
                sendMessageDelayed(createBoundaryMessage(data), 50)
        }

        private fun handleSurfaceSizeChanged() {
            Logger.d(TAG, "onSurfaceSizeChanged")
            // Before the first drawer exists there is nothing to resize; the first ensureDrawer
            // already uses the current size.
            if (drawer == null) return
            // Remove all pending draw requests
            removeMessages(MSG_DRAW)
            // Dropping the drawer makes ensureDrawer build a new one at the new width and height.
            // If the canvas cannot be locked, a hide-all is retried after 50 ms, and it keeps
            // retrying the drawer.
            drawer = null
            ensureDrawer()
            if (drawer == null) {
                sendMessageDelayed(createHideAllMessage(), 50)
            }
        }

        private fun handleUpdateSettings(msg: Message) {
            Logger.d(TAG, "onUpdateSettings")
            settings = msg.obj as BoundaryViewSettings
            // With no drawer yet, the settings are only stored, and they are passed in when
            // ensureDrawer creates one.
            drawer?.updateSettings(settings)
        }

        @SuppressLint("WrongThread")
        private fun draw(callback: DrawCallback) {
            var canvas: Canvas? = null
            try {
                surfaceLock.lock()
                // lockCanvas returns null when the surface is not available; the callback is then
                // skipped and nothing is posted.
                canvas = lockCanvas()
                if (canvas != null) {
                    callback.onDraw(canvas)
                }

            } finally {
                if (canvas != null) {
                    unlockCanvasAndPost(canvas)
                }
                surfaceLock.unlock()
            }
        }

        fun queueSettings(settings: BoundaryViewSettings) =
                sendMessage(createSettingsMessage(settings))

        private fun createSettingsMessage(newSettings: BoundaryViewSettings): Message =
                Message.obtain().apply {
                    what = MSG_UPDATE_SETTINGS
                    obj = newSettings
                }

        fun postHideAll() = sendMessage(createHideAllMessage())

        fun postCornersTip() = sendMessage(createCornersTipMessage())

        fun postStopAnimation() = sendMessage(createFinishMessage())

        fun postSurfaceSizeChanged() = sendMessage(createSurfaceSizeMessage())

        override fun handleMessage(message: Message) {
            when (message.what) {
                MSG_DRAW -> handleDraw()
                MSG_FINISH -> handleFinish()
                MSG_HIDE_ALL -> handleHideAll()
                MSG_SHOW_CORNERS_TIP -> handleCornersTip()
                MSG_SHOW_BOUNDARY -> handleShowBoundary(message)
                MSG_SURFACE_SIZE_CHANGED -> handleSurfaceSizeChanged()
                MSG_UPDATE_SETTINGS -> handleUpdateSettings(message)
                else -> throw IllegalStateException("Unknown message type")
            }
        }
    }

    private companion object {
        private const val TAG = "BoundaryView"

        private const val MSG_DRAW = 0
        private const val MSG_SHOW_CORNERS_TIP = 1
        private const val MSG_SHOW_BOUNDARY = 2
        private const val MSG_FINISH = 3
        private const val MSG_SURFACE_SIZE_CHANGED = 4
        private const val MSG_UPDATE_SETTINGS = 5
        private const val MSG_HIDE_ALL = 6
    }
}
