package com.example.unitv

/** The menu dialog's names for the home screen and the playlist screen. */
typealias MainActivity = com.example.unitv.activities.MainActivity
typealias PlayListActivity = com.example.unitv.activities.ChangePlaylistActivity
