/*
 * Collects identity verification data on one screen. Certificate types are fetched on the first
 * tap and cached. Each picture is picked with its own request code, uploaded in onActivityResult,
 * and its URL stored under that code. The video path arrives as an EventBus String event and is
 * uploaded the same way. submit sends the fields, with blank ones as null, plus the stored URLs to
 * MemberRepository, so anything not yet uploaded goes as null.
 */
package cn.ixdeno.guild.authentication

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.widget.ImageView
import android.widget.Toast
import cn.ixdeno.guild.BaseActivity
import cn.ixdeno.guild.R
import cn.ixdeno.guild.protocol.CertifyTypesProtocol
import cn.ixdeno.guild.repository.MemberRepository
import com.bumptech.glide.Glide
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions
import com.netease.nim.uikit.common.media.picker.PickImageHelper
import kotlinx.android.synthetic.main.activity_authentication_submit.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

/**
 * 实名认证资料提交: certificate type, name, number, validity, address, three pictures and the
 * video, each file uploaded as soon as it is chosen; submit sends the uploaded URLs.
 */
class AuthenticationSubmitActivity : BaseActivity() {

    /**
     * Filled from the server on the first type tap; the dialog's positions index into it.
     */
    private val certifyTypes = ArrayList<CertifyTypesProtocol.TypeBean>()
    /**
     * The chosen type, whose value is sent on submit; null until one is picked.
     */
    private var certifyType: CertifyTypesProtocol.TypeBean? = null

    /** Uploaded URLs by picture request code, and of the video. */
    private val pictures = HashMap<Int, String>()
    private var video: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authentication_submit)
        setToolBar(R.id.toolbar, NimToolBarOptions().also { it.titleId = R.string.certify_title })

        certTypeLayout.setOnClickListener { chooseCertifyType() }
        pictureAImageView.setOnClickListener { pickPicture(REQUEST_CODE_PICTURE_A) }
        pictureBImageView.setOnClickListener { pickPicture(REQUEST_CODE_PICTURE_B) }
        pictureCImageView.setOnClickListener { pickPicture(REQUEST_CODE_PICTURE_C) }
        videoLayout.setOnClickListener { VideoReadyActivity.start(this) }
        submitButton.setOnClickListener { submit() }
    }

    private fun chooseCertifyType() {
        // Later taps reuse the list without a request. An empty or missing reply leaves it empty,
        // so the next tap asks again.
        if (certifyTypes.isNotEmpty()) {
            showCertifyTypes()
            return
        }
        request(MemberRepository.getCertifyTypes()) { protocol ->
            protocol.types?.let { certifyTypes.addAll(it) }
            showCertifyTypes()
        }
    }

    private fun showCertifyTypes() {
        // Null names become empty entries, so positions stay aligned with certifyTypes.
        val names = certifyTypes.map { it.name ?: "" }.toTypedArray()
        AlertDialog.Builder(this)
                .setItems(names) { _, which ->
                    certifyType = certifyTypes[which]
                    certTypeTextView.text = names[which]
                }
                .show()
    }

    private fun pickPicture(requestCode: Int) {
        val option = PickImageHelper.PickImageOption()
        option.titleResId = R.string.certify_picture_title
        // A single, uncropped image; the result comes back to onActivityResult under requestCode.
        option.crop = false
        option.multiSelect = false
        PickImageHelper.pickImage(this, requestCode, option)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val path = data?.getStringExtra("file_path")
        // Looking up the view by request code also ignores results of other requests: codes other
        // than 11 to 13 give null and return.
        val imageView = pictureViews()[requestCode]
        if (resultCode != Activity.RESULT_OK || path.isNullOrEmpty() || imageView == null) {
            return
        }
        // The preview appears only after the upload succeeds, so a visible picture means its URL
        // is in pictures. Picking again for the same code overwrites the URL.
        request(MemberRepository.uploadCertifyPicture(File(path))) { protocol ->
            pictures[requestCode] = protocol.url
            Glide.with(this).load(File(path)).into(imageView)
        }
    }

    private fun pictureViews(): Map<Int, ImageView> = mapOf(
            REQUEST_CODE_PICTURE_A to pictureAImageView,
            REQUEST_CODE_PICTURE_B to pictureBImageView,
            REQUEST_CODE_PICTURE_C to pictureCImageView)

    /**
     * The recorded video's path, posted by VideoReadyActivity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVideoRecorded(path: String) {
        // Any String posted on the default EventBus reaches this method while the screen is
        // registered. A failed upload goes to handleError and leaves video unchanged.
        request(MemberRepository.uploadCertifyVideo(File(path))) { protocol ->
            video = protocol.url
            videoTextView.setText(R.string.certify_video_uploaded)
        }
    }

    private fun submit() {
        // trim plus ifEmpty sends blank fields as null. The callback's message is the server's
        // reply, toasted before the screen closes.
        request(MemberRepository.submitCertify(
                nameEditText.text.toString().trim().ifEmpty { null },
                certifyType?.value,
                longTermCheckBox.isChecked,
                validityEditText.text.toString().trim().ifEmpty { null },
                numberEditText.text.toString().trim().ifEmpty { null },
                addressEditText.text.toString().trim().ifEmpty { null },
                pictures[REQUEST_CODE_PICTURE_A],
                pictures[REQUEST_CODE_PICTURE_B],
                pictures[REQUEST_CODE_PICTURE_C],
                video)) { message ->
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    companion object {
        /**
         * The request codes double as keys of pictures, linking picker results, image views and
         * the A, B, C order of submit.
         */
        private const val REQUEST_CODE_PICTURE_A = 11
        private const val REQUEST_CODE_PICTURE_B = 12
        private const val REQUEST_CODE_PICTURE_C = 13

        fun start(context: Context?) {
            // A null context is ignored without any message.
            if (context == null) return
            context.startActivity(Intent(context, AuthenticationSubmitActivity::class.java))
        }
    }
}
