/*
 * Hosts a SeriesDetailFragment and hands it the Series from the intent extra "serie", under the
 * same key in the fragment's arguments.
 */
package com.example.unitv.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.commit
import app.browse.SeriesDetailFragment
import com.example.unitv.R
import com.example.unitv.models.Series

class SeriesDetalheActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_series_detalhe)

        if (savedInstanceState == null) {
            // as? gives null when the extra is missing or is not a Series, and that null is passed
            // to the fragment as is.
            val serie = intent.getSerializableExtra("serie") as? Series
            val fragment = SeriesDetailFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("serie", serie)
                }
            }
            supportFragmentManager.commit {
                replace(R.id.detail_container, fragment)
            }
        }
    }
}
