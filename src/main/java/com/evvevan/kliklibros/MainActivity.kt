package com.evvevan.kliklibros

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.widget.ProgressBar
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Suppress("DEPRECATION")

class MainActivity : AppCompatActivity() {
    private lateinit var progressBar: ProgressBar



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The splash is fixed to portrait.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        enableEdgeToEdge()
        setContentView(R.layout.activity_main)
        // Pads the root view by the system bar insets so content stays clear of them under
        // edge-to-edge.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        progressBar = findViewById(R.id.progressBar)


        // Simular el llenado de la barra de progreso
        // Runs on the main thread, so the progress bar can be updated between delays. It ends when
        // the splash is destroyed (Back), so no screen opens after that.
        lifecycleScope.launch {
            simulateProgressBarProgress()
        }
    }

    // Función para simular el llenado gradual de la barra de progreso
    private suspend fun simulateProgressBarProgress() {
        val progressIncrement = 3L
        val totalSteps = 30L
        // 3000 ms spread over 30 steps gives 100 ms per step.
        val stepDuration = 3000L / totalSteps // Duración total de la simulación dividida entre el número de pasos
        for (i in 1..totalSteps) {
            delay(stepDuration) // Esperar la duración del paso
            // 30 steps of 3 each only reach 90.
            progressBar.progress = progressBar.progress + progressIncrement.toInt()
        }
        // This sets the bar to 100 before leaving.
        progressBar.progress = 100 // Asegurarse de que la barra de progreso llegue al 100%
        startActivity(Intent(this, codigo::class.java))
        // Clears the splash from the task, so Back from codigo does not return here.
        this.finishAffinity()
    }

}
