package com.daldetix.backwardsvideo.ads.screen

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View

import com.daldetix.backwardsvideo.R

/**
 * The three-day offer that the intro screen opens; closing it returns there.
 */
class ThreeDayActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_three_day)
        findViewById<View>(R.id.imgCloseThreeDay).setOnClickListener { finish() }
    }
}
