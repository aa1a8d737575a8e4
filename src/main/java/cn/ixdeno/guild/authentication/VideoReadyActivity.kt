/*
 * Runs the video step of real-name verification. On creation it asks MemberRepository for a PIN
 * and tips, shows the tips as HTML and the PIN's first four characters, and only then enables the
 * record button. A tap requests storage and camera permission, makes a new .mp4 path under the
 * external "lanx" folder and opens the system video recorder with a time limit. Two fields tie the
 * steps together: videoMaxTime is set by the PIN response before recording starts, and
 * localFilePath is set before launch and read back when the result arrives. A successful recording
 * posts that path through EventBusUtils and closes the screen.
 */
package cn.ixdeno.guild.authentication

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import cn.ixdeno.guild.BaseActivity
import cn.ixdeno.guild.R
import cn.ixdeno.guild.contact.ProjectConstant
import cn.ixdeno.guild.repository.MemberRepository
import cn.ixdeno.guild.util.ErrorReporter
import cn.ixdeno.guild.util.EventBusUtils
import cn.ixdeno.guild.util.makeLongToast
import com.tbruyelle.rxpermissions2.RxPermissions
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions
import com.trello.rxlifecycle2.android.ActivityEvent
import java.io.File

class VideoReadyActivity : BaseActivity() {

    /**
     * Only a positive maxTime from getPin replaces this value, so a response with 0 keeps 15
     * seconds; it is passed as EXTRA_DURATION_LIMIT on each launch.
     */
    private var videoMaxTime = 15   // 设置视频录制的最长时间，默认15秒
    /**
     * Stays empty until the first launch; each launch overwrites it, so onActivityResult posts the
     * path of the latest attempt.
     */
    private var localFilePath = ""

    /**
     * Called when the activity is first created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_video_ready)

        // 初始化标题栏
        val options = NimToolBarOptions()
        options.titleString = "视频实名认证"
        setToolBar(R.id.toolbar, options)

        // 初始化视图
        initViews(savedInstanceState)

        // 获取视频录制所需的数字
        MemberRepository.getPin()
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe({ protocol ->
                    // 显示提示语
                    findViewById<TextView>(R.id.explainTextView).text = Html.fromHtml(protocol.tips)
                    // The button is enabled only after this callback runs, so the limit is settled
                    // before any recording can start.
                    if (protocol.maxTime > 0)
                        videoMaxTime = protocol.maxTime

                    // 显示四位数字
                    findViewById<LinearLayout>(R.id.numberLayout).visibility = View.VISIBLE
                    // Each of the first four characters goes into its own box, e.g. "4821" shows
                    // 4, 8, 2, 1; extra characters are ignored, and a shorter string leaves the
                    // boxes as they are.
                    val pin = protocol.pin.toString()
                    if (pin.length >= 4) {
                        findViewById<TextView>(R.id.numberTextView1).text = pin.substring(0, 1)
                        findViewById<TextView>(R.id.numberTextView2).text = pin.substring(1, 2)
                        findViewById<TextView>(R.id.numberTextView3).text = pin.substring(2, 3)
                        findViewById<TextView>(R.id.numberTextView4).text = pin.substring(3, 4)
                    }

                    // 启用录制按钮
                    findViewById<Button>(R.id.okButton).isEnabled = true

                }, { t -> showError(t) })
    }

    /**
     * The digits stay hidden and recording stays blocked until the PIN request succeeds; if it
     * fails, only showError runs and the button stays disabled.
     */
    private fun initViews(savedInstanceState: Bundle?) {
        // 初始化数字提示
        findViewById<LinearLayout>(R.id.numberLayout).visibility = View.GONE

        // 禁用录制按钮
        findViewById<Button>(R.id.okButton).isEnabled = false

        // 录制按钮
        findViewById<Button>(R.id.okButton).setOnClickListener {
            // 需要文件存储和摄像头权限
            RxPermissions(this@VideoReadyActivity)
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                    .subscribe({ granted ->
                        if (granted) {
                            // Any failure while making the folder, building the URI or launching
                            // the recorder is reported and shown as a toast instead of crashing
                            // the screen.
                            try {
                                val videoPath = Environment.getExternalStorageDirectory().toString() + "/lanx"
                                val fileDir = File(videoPath)
                                if (!fileDir.exists()) {
                                    fileDir.mkdirs()
                                }
                                // The file name is the current millisecond count, so each attempt
                                // writes a new file.
                                val file = File(fileDir, System.currentTimeMillis().toString() + ".mp4")
                                localFilePath = file.absolutePath

                                val videoCapture = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    videoCapture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                    val uri = FileProvider.getUriForFile(this@VideoReadyActivity, ProjectConstant.FILE_PROVIDER, file)
                                    videoCapture.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                                } else {
                                    videoCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file))
                                }
                                videoCapture.putExtra(MediaStore.EXTRA_DURATION_LIMIT, videoMaxTime)
                                // In MediaStore a value of 1 asks the recorder for high quality,
                                // and 0 asks for low quality.
                                videoCapture.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)
                                startActivityForResult(videoCapture, REQUEST_CODE_VIDEO)
                            } catch (e: Exception) {
                                ErrorReporter.report(applicationContext, e)
                                makeLongToast("视频拍摄失败..")
                            }
                        } else {
                            makeLongToast("请检查相关权限是否开启！")
                        }
                    }, { t ->
                        makeLongToast("请检查相关权限是否开启！")
                        ErrorReporter.report(applicationContext, t)
                    })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed recording leaves the screen open so the user can tap again; only
        // RESULT_OK sends the path as a plain String event.
        if (requestCode == REQUEST_CODE_VIDEO && resultCode == Activity.RESULT_OK) {
            // 发送通知，记录视频
            EventBusUtils.post(localFilePath)
            finish()
        }
    }

    companion object {

        /**
         * This code is matched in onActivityResult to recognise the recorder's result.
         */
        private val REQUEST_CODE_VIDEO = 99

        /**
         * Opens the screen with no extras; all of its data comes from getPin.
         */
        fun start(context: Context) {
            val intent = Intent(context, VideoReadyActivity::class.java)
            context.startActivity(intent)
        }
    }
}
