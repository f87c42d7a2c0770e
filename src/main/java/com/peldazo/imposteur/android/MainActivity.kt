package com.peldazo.imposteur.android

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewmodel.compose.viewModel

class MainActivity : ComponentActivity() {

    /** Room code captured from a deep link. */
    private val deepLinkCode = mutableStateOf<String?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Only read the launch intent on a fresh start, not when the activity is recreated.
        if (savedInstanceState == null) {
            deepLinkCode.value = roomCodeFrom(intent?.data)
        }
        setContent {
            // Scoped to this activity, so the same view model instance survives recreation such as
            // rotation.
            val viewModel: KibluffViewModel = viewModel()
            KibluffTheme {
                KibluffApplication(
                    viewModel.account,
                    viewModel.room,
                    viewModel.localGame,
                    viewModel.billing,
                    viewModel.parentalGate,
                    viewModel.revocations,
                    deepLinkCode.value,
                )
            }
        }
    }

    // A deep link delivered while the activity is already running arrives here;
    // only a recognised room code replaces the current one.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later reads of intent see this link rather than the launch
        // one.
        setIntent(intent)
        // Writing this state value recomposes the content, so KibluffApplication receives the new
        // code without recreating the activity.
        roomCodeFrom(intent.data)?.let { deepLinkCode.value = it }
    }
}
