/*
 * Barcode scan screen built on the ZXing embedded scanner. A CaptureManager is bound to the
 * layout's scanner view, configured from the launching intent and any saved state, and then
 * started decoding. Lifecycle and permission callbacks are forwarded to it so that camera use
 * follows the activity. The torch callbacks do nothing.
 */
package il.co.quasafen.presence

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.journeyapps.barcodescanner.ViewfinderView

class BarcodeActivity : AppCompatActivity(), DecoratedBarcodeView.TorchListener {

    private var capture: CaptureManager? = null
    private var viewfinderView: ViewfinderView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_barcode)
        val btnClose = findViewById<Button>(R.id.btnClose)
        btnClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // finishAffinity closes this activity and every activity below it with the same
                // affinity in the task, not just the scanner.
                finishAffinity()
            }
        })

        capture = CaptureManager(this, findViewById(R.id.zxing_barcode_scanner))
        // Initialization must come before decode so that the intent's scan options and any saved
        // state are applied.
        capture?.initializeFromIntent(intent, savedInstanceState)
        capture?.decode()
    }

    override fun onTorchOn() {
    }

    override fun onTorchOff() {
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Forwarding lets the manager react to the camera permission result.
        capture?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        capture?.onResume()
    }

    override fun onPause() {
        // The capture is paused before super.onPause, mirroring onResume, where it resumes after
        // super.
        capture?.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        // Releases the capture manager's resources before the activity is torn down.
        capture?.onDestroy()
        super.onDestroy()
    }
}
