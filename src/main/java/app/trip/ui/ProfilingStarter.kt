/*
 * Starts device profiling using the merchant id from an API response, with the result going to
 * MerchantIdSetter through a SessionIdCallback. It builds a connection config and an options
 * builder, then initialises the shared sdk object: a write-locked flag lets only the first caller
 * run the setup and start the init thread. Later callers skip that setup. Each run is then
 * refused, with an error code posted from a new single-thread executor, when sdk.h.c() is false,
 * when the d_4 flag is already set, when checkInteractive reports no foreground, or inside the
 * quiet period. Otherwise a cleaned session id is built and a worker thread sends the request.
 */
package app.trip.ui

import android.os.PowerManager
import app.network.api.ApiResponse
import app.session.SessionIdCallback
import app.ui.feedback.AppInfo
import com.threatmetrix.TrustDefender.llluul
import java.lang.reflect.InvocationTargetException
import java.net.MalformedURLException
import java.net.URL
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class ProfilingStarter(
    private val fragment: HomeFragment,
    private val apiResponse: ApiResponse
) : (Any?) -> Unit {

    override fun invoke(asyncContext: Any?) {
        val context = fragment.requireContext()
        // data must be non-null and must hold a string vMerchantId, or this throws; the id becomes
        // the prefix of the session id built below.
        val orgId = apiResponse.data!!.asJsonObject.get("vMerchantId").asString
        val callback = MerchantIdSetter(apiResponse, fragment)
        val unit = TimeUnit.SECONDS
        val config = d.k.a.f.a()
        // 20 seconds becomes 20000 ms; the check below raises any value under 1 to 1.
        config.e = unit.toMillis(20).toInt()
        if (config.e < 1) {
            // guard values of the connection settings class
            val seed = d.k.a.f.a.a_4
            // (seed + 1) * seed is a product of consecutive integers and is always even, even
            // after overflow, so the left side is always 0; for seed 3 it is 12 % 2 = 0.
            if ((seed + 1) * seed % 2 != d.k.a.f.a.b) {
                d.k.a.f.a.a_4 = 72
                d.k.a.f.a.b = 39
            }
            config.e = 1
        }
        // Runs whenever b is nonzero after the block above; both blocks only rewrite these static
        // fields and leave config untouched.
        if (d.k.a.f.a.b != 0) {
            d.k.a.f.a.a_4 = 66
            d.k.a.f.a.b = 48
        }
        config.f = 3
        // The builder collects the org id, the fingerprint host, the context, the config and a
        // 20000 ms value that is later copied into sdk.k_2.
        val builder = d.k.a.a().apply {
            n = AppInfo.cyberSourceOrgId
            m = "h.online-metrix.net"
            o = context
            p = config
            q = unit.toMillis(20).toInt()
            l = false
        }
        val sdk = d.k.a.e_2.i()
        // builder.a() must return non-null; its result is stored in sdk.i later, and its a field
        // supplies the package name.
        val contextHolder = builder.a() ?: throw IllegalArgumentException("Failed to init: Invalid Context")

        d.k.a.t0.b = false

        var isFirstInit = false
        // The flag is read and set under the write lock, so of several concurrent callers only one
        // can switch sdk.h.c from false to true and run the setup below.
        sdk.h.b.writeLock().lock()
        try {
            if (!sdk.h.c) {
                sdk.h.c = true
                sdk.h.e = CountDownLatch(1)
                isFirstInit = true
            }
        } finally {
            sdk.h.b.writeLock().unlock()
        }

        if (!isFirstInit) {
            // Repeat calls only log this and go on to the profiling step, reusing the state that
            // is already there.
            d.k.a.t0.h(llluul.a_4, "Already init'd")
        } else {
            synchronized(d.k.a.o.b) {
                d.k.a.o.a.clear()
            }

            try {
                // All four scan values pass through llluul.b with 0 as the second argument and are
                // stored before sdk.h(builder) runs.
                sdk.x = llluul.b(
                    builder.h, 0, "package scan timeout"
                )
                sdk.y = llluul.b(0, 0, "package scan limit")
                sdk.w = llluul.b(builder.g, 0, "init package scan timeout")
                sdk.v = llluul.b(0, 0, "init package scan limit")
                sdk.h(builder)
            } catch (e: RuntimeException) {
                // Only IllegalStateException and IllegalArgumentException call sdk.h.b(false)
                // first; every RuntimeException is rethrown, so invoke stops here.
                if (e is IllegalStateException || e is IllegalArgumentException) {
                    sdk.h.b(false)
                }
                throw e
            }

            // An empty org id, or one in which the c0.b pattern finds no match, fails init; like
            // every failure path below, this calls sdk.h.b(false) before throwing.
            if (builder.n.isNullOrEmpty() || !d.k.a.c0.b.matcher(builder.n).find()) {
                d.k.a.t0.e(d.k.a.c0.a_4, "Invalid org_id")
                sdk.h.b(false)
                throw IllegalArgumentException("Failed to init: Invalid format for org id")
            }

            // builder.m was set above, so the default host applies only when it is null.
            val fpHostname = builder.m ?: "h-sdk.online-metrix.net"
            var hostnameValid = true

            try {
                // The URL is built only to check the host; a MalformedURLException marks the host
                // as invalid.
                URL("https://$fpHostname")
            } catch (e: MalformedURLException) {
                d.k.a.t0.f(d.k.a.c0.a_4, "Invalid hostname $fpHostname", e)
                hostnameValid = false
            }

            if (!hostnameValid) {
                sdk.h.b(false)
                throw IllegalArgumentException("Failed to init: Invalid format for fingerprint server")
            }

            sdk.z = d.k.a.c0(builder.m, builder.n, null)
            // builder.q of 20000 is passed with Int.MAX_VALUE as the second argument; a result of
            // 0 is replaced by d.k.a.a.c.
            sdk.k_2 = llluul.b(builder.q, Int.MAX_VALUE, "profileTimeout")
            if (sdk.k_2 == 0) {
                sdk.k_2 = d.k.a.a.c
            }

            // The config assigned to p above is used when it is present; only when it is null is
            // another instance looked up, and if that also fails init throws.
            sdk.j = builder.p
            if (sdk.j == null) {
                sdk.j = d.k.a.p0.b(d.k.a.g_2::class.java) as d.k.a.g_2?
                if (sdk.j == null) {
                    sdk.h.b(false)
                    d.k.a.t0.e(llluul.a_4, "Failed to instantiate http client")
                    throw IllegalStateException("Failed to init: failed to instantiate http client")
                }
            }

            d.k.a.t0.h(llluul.a_4, "Starting init()")
            // p_2 is set before the init thread starts; the foreground check below treats a true
            // p_2 as foreground once q_2 is nonzero.
            sdk.p_2 = true
            val cipherSnapshot = sdk.e
            if (cipherSnapshot != null) {
                (cipherSnapshot as d.k.a.b1).g()
            }
            sdk.i = contextHolder
            // Joins the package name, TDM and the org id; for example, package x.y with org id
            // 1abc gives x.yTDM1abc.
            sdk.l = contextHolder.a.packageName + "TDM" + builder.n
            sdk.u.set(562958542306814L)

            val initRunnable = d.k.a.a0(sdk, cipherSnapshot, builder, contextHolder)
            val initThread = Thread(initRunnable)
            // Init continues on this new thread and invoke does not wait for it, so the profiling
            // step below can start before init has finished.
            initThread.start()
        }

        val profilingOpts = d.k.a.i_2().apply {
            b = mutableListOf()
            // The raw session id is the merchant id followed directly by a random 36-character
            // UUID.
            a = orgId + UUID.randomUUID().toString()
        }
        val callbackAdapter = SessionIdCallback(callback)
        val profileCounter = d.k.a.l0.a
        profileCounter.b++
        profileCounter.c = d.k.a.r.c_2.b()

        if (!sdk.h.c()) {
            // Each rejection path posts its callback to a new single-thread executor, so the
            // callback runs on another thread and never inside invoke.
            Executors.newSingleThreadExecutor().execute(sdk.h_2(d.k.a.h_2.a(null, d.k.a.j_2.TMX_Internal_Error), callbackAdapter))
        } else {
            var isSimultaneous = false
            sdk.h.b.writeLock().lock()
            try {
                // d_4 works like sdk.h.c above: the first caller sets it, and any caller that
                // finds it already set gets TMX_NotYet. The later rejection paths call sdk.h.f()
                // before posting their callback; the TMX_NotYet path does not.
                if (sdk.h.d_4) {
                    isSimultaneous = true
                } else {
                    sdk.h.d_4 = true
                }
            } finally {
                sdk.h.b.writeLock().unlock()
            }

            if (isSimultaneous) {
                Executors.newSingleThreadExecutor().execute(sdk.h_2(d.k.a.h_2.a(null, d.k.a.j_2.TMX_NotYet), callbackAdapter))
            } else {
                // The foreground check is skipped when bit 0x100000 of sdk.u is set.
                if ((sdk.u.get() and 0x100000L) == 0L) {
                    var isAppInForeground = checkInteractive(sdk.i)
                    // After a previous request, when q_2 is nonzero, a true p_2 also counts as
                    // foreground.
                    if (sdk.q_2 != 0L) {
                        isAppInForeground = isAppInForeground || sdk.p_2
                    }
                    if (!isAppInForeground) {
                        sdk.h.f()
                        Executors.newSingleThreadExecutor().execute(sdk.h_2(d.k.a.h_2.a(null, d.k.a.j_2.TMX_Blocked), callbackAdapter))
                        return
                    }
                }

                var isInQuietPeriod = true
                val lastReqTime = sdk.q_2
                val quietTime = sdk.r_2
                // Example: q_2 of 1000 ms and r_2 of 5 minutes give a quiet end of 300000 + 1000 =
                // 301000 ms, and profiling may proceed from that time on. When either value is 0
                // there is no quiet period.
                if (lastReqTime != 0L && quietTime != 0) {
                    val quietEndTime = java.util.concurrent.TimeUnit.MILLISECONDS.convert(
                        quietTime.toLong(), TimeUnit.MINUTES
                    ) + lastReqTime
                    if (quietEndTime <= System.currentTimeMillis()) {
                        isInQuietPeriod = false
                    }
                } else {
                    isInQuietPeriod = false
                }

                if (isInQuietPeriod) {
                    sdk.h.f()
                    Executors.newSingleThreadExecutor().execute(sdk.h_2(d.k.a.h_2.a(null, d.k.a.j_2.TMX_In_Quiet_Period), callbackAdapter))
                } else {
                    var cleanSessionId = ""
                    if (d.k.a.g1.i(profilingOpts.a)) {
                        // keeps at most 128 allowed characters, upper case letters lowered
                        val rawSessionId = profilingOpts.a
                        val sb = StringBuilder()
                        var idx = 0
                        // Example: Ab-C_9! becomes ab-c_9. Characters outside the allowed set are
                        // dropped rather than replaced, and scanning stops once 128 characters
                        // have been kept.
                        while (idx < rawSessionId.length && sb.length < 128) {
                            val ch = rawSessionId[idx]
                            val isValidChar = (ch in '0'..'9') || (ch in 'a'..'z') ||
                                    ch == '_' || ch == '/' || ch == '-'
                            if (isValidChar) {
                                sb.append(ch)
                            } else if (ch in 'A'..'Z') {
                                sb.append(ch.lowercaseChar())
                            }
                            idx++
                        }
                        cleanSessionId = sb.toString()
                    } else {
                        cleanSessionId = d.k.a.g1.j(32)
                    }

                    if (!d.k.a.g1.a(cleanSessionId)) {
                        d.k.a.t0.d()
                        val fpConfig = sdk.z
                        d.k.a.t0.h(llluul.a_4,
                            "starting profile request using - 6.0-138 options " +
                            sdk.u.get() + " profileTimeout " +
                            sdk.k_2 + "ms fp " +
                            (if (fpConfig != null) fpConfig.g else "") + " java.vm.version " +
                            System.getProperty("java.vm.version")
                        )

                        val uriConfig = sdk.d_2(cleanSessionId)
                        sdk.j.c()

                        val currentCipher = sdk.e
                        if (currentCipher != null) {
                            (currentCipher as d.k.a.b1).i = null
                        }

                        // The request runs on a new thread stored in sdk.m_2, which is handed
                        // callbackAdapter; invoke returns without waiting for it.
                        sdk.m_2 = Thread(d.k.a.b0(sdk, cleanSessionId, profilingOpts, callbackAdapter, uriConfig))
                        sdk.m_2.start()
                    } else {
                        sdk.h.f()
                        d.k.a.t0.e(llluul.a_4, "Failed to start profiling: Invalid session id")
                        Executors.newSingleThreadExecutor().execute(sdk.h_2(d.k.a.h_2.a(null, d.k.a.j_2.TMX_Internal_Error), callbackAdapter))
                    }
                }
            }
        }
    }

    /**
     * Returns true when there is no context holder, when the version flags rule out a check, or
     * when a lookup fails. Otherwise it returns PowerManager.isInteractive at or above
     * interactiveApiLevel, and below that level isScreenOn, using a service name returned by a
     * reflective call. getMethod can throw NoSuchMethodException out of this method.
     */
    @Throws(NoSuchMethodException::class)
    private fun checkInteractive(contextHolder: d.k.a.u0?): Boolean {
        // A null holder counts as foreground, so profiling is not blocked.
        if (contextHolder == null) {
            return true
        }

        val ctx = contextHolder.a
        val sdkVersion = d.k.a.r.b_2.b_3.c
        val interactiveApiLevel = d.k.a.r.b_2.a.l

        if (sdkVersion >= interactiveApiLevel) {
            if (d.k.a.r.d_2.a_4 && sdkVersion >= interactiveApiLevel) {
                try {
                    // The power service name yields the PowerManager; a result of any other type
                    // falls through to the final return true.
                    val powerManager = ctx.getSystemService("power")
                    if (powerManager is PowerManager) {
                        return powerManager.isInteractive
                    }
                } catch (e: SecurityException) {
                    // A SecurityException is passed to d.k.a.o.c and any other exception is
                    // logged; both paths end in return true.
                    e.toString()
                    d.k.a.o.c(e)
                } catch (e: Exception) {
                    d.k.a.t0.h(d.k.a.q0.a, e.toString())
                }
            }
        } else if (d.k.a.r.d_2.b) {
            // the service name is decoded through a reflectively looked-up decoder
            val method = d.k.a.w.l::class.java.getMethod(
                d.k.a.w.b_2.a("\u0006\u04e0UZZl\u04e5\u04e6\u04e7\u04e8", '6', '\u0004'),
                String::class.java, Char::class.java, Char::class.java
            )
            var securityError: SecurityException? = null
            var failure: Exception? = null
            var decodedName: Any? = null
            try {
                decodedName = try {
                    method.invoke(null, "HFM:F", '\u00a7', '\u0002')
                } catch (e: InvocationTargetException) {
                    // Unwrapping InvocationTargetException lets the exception thrown by the
                    // invoked method reach the catches below, so a SecurityException from it is
                    // recorded as a security error.
                    throw e.cause!!
                }
            } catch (e: SecurityException) {
                securityError = e
            } catch (e: Exception) {
                failure = e
            }
            // The service lookup runs only when the reflective call threw nothing.
            if (securityError == null && failure == null) {
                val serviceName = decodedName as String
                try {
                    val powerManager = ctx.getSystemService(serviceName)
                    if (powerManager is PowerManager) {
                        return powerManager.isScreenOn
                    }
                } catch (e: SecurityException) {
                    securityError = e
                } catch (e: Exception) {
                    failure = e
                }
            }
            // A general failure is logged and takes precedence over a security error; either way
            // the method falls through to return true.
            if (failure != null) {
                d.k.a.t0.h(d.k.a.m.a_4, failure.toString())
            } else if (securityError != null) {
                val decodeMethod = d.k.a.w.l::class.java.getMethod(
                    d.k.a.w.b_2.a("\u007f\u04daOTTf\u04df\u04e0\u04e1\u04e2", '\u009c', '\u0000'),
                    String::class.java, Char::class.java, Char::class.java
                )
                // the decoded message is not used
                val decodedMessage = try {
                    // The result of this call is discarded, and an exception from it is not
                    // caught, so it propagates out of checkInteractive and invoke.
                    decodeMethod.invoke(null, "'D5Am?11?<-f-7%16*.&]-!-'\"+*\u001f\$\"R-.", '\u0096', '\u0005')
                } catch (e: InvocationTargetException) {
                    throw e.cause!!
                }
                decodedMessage as String?
                securityError.toString()
                d.k.a.o.c(securityError)
            }
        }

        return true
    }
}
