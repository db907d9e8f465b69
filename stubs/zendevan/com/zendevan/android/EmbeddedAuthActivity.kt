// Stand-in for the sign-in service's embedded sign-in screen (a service that cannot be had here): a plain user
// name and password form that asks the API stand-in's token endpoint (POST <API root>/oauth/token, a password
// grant) for an access token, hands it to ZendevanAuth and closes.
package com.zendevan.android

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.JsonParser

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import za.BuildConfig
import za.Environments

class EmbeddedAuthActivity : AppCompatActivity() {

    private val client = OkHttpClient()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_embedded_auth)
        // The form stands where the service's page would be: user name, password, sign-in button.
        val form = findViewById<ViewGroup>(R.id.custom_webview)
        val password = form.getChildAt(1) as EditText
        form.getChildAt(2).setOnClickListener { signIn((form.getChildAt(0) as EditText).text.toString(), password) }
    }

    private fun signIn(userName: String, password: EditText) {
        val loader = findViewById<View>(R.id.loaderContainer)
        loader.visibility = View.VISIBLE
        val root = System.getProperty(Environments.API_ENDPOINT_SETTING) ?: BuildConfig.API_ENDPOINT
        val form = FormBody.Builder()
            .add("grant_type", "password").add("username", userName).add("password", password.text.toString()).build()
        val auth = getZendevanAuth()
        client.newCall(Request.Builder().url(root.trimEnd('/') + "/oauth/token").post(form).build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = runOnUiThread {
                auth.offline.value = true
                loader.visibility = View.GONE
                password.error = "The sign-in server cannot be reached"
            }

            override fun onResponse(call: Call, response: Response) {
                val token = response.use {
                    if (it.isSuccessful) runCatching { JsonParser.parseString(it.body!!.string()).asJsonObject["access_token"].asString }.getOrNull()
                    else null
                }
                runOnUiThread {
                    auth.offline.value = false
                    loader.visibility = View.GONE
                    if (token == null) {
                        password.error = "Wrong user name or password"
                    } else {
                        auth.signedIn(token)
                        finish()
                        overridePendingTransition(R.anim.fadein, R.anim.fadeout)
                    }
                }
            }
        })
    }
}
