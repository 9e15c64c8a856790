/*
 * Maps one placement key to the strings used around it: a log tag, preference keys for display and
 * click counts, a display name, a label and a location. Six keys are recognised by every mapping,
 * and any other key yields an empty string, or "other" for getLabel and location. Each derived
 * value is recomputed on every access from the mutable placement field, and the counts are read
 * from PrefsStore.prefs each time. It also holds per-placement state: an optional Job, the
 * AdConfig and a list of AdBase entries.
 */
package ads.manager

import ads.util.AppState
import ads.util.PrefsStore
import com.smart.vpn.fast.proxy.model.AdConfig
import kotlinx.coroutines.Job
import java.util.LinkedList

/**
 * Represent ad placement which refer to unique string id
 */
class AdPlacement(key: String) {

  var scope: Job? = null

  /**
   * Must be assigned before it is first read, or Kotlin throws
   * UninitializedPropertyAccessException.
   */
  lateinit var adConfig: AdConfig

  var listeners = LinkedList<AdBase>()

  /**
   * @param key ad placement key
   */
  var placement = key

  fun getAdTag(): String {
    return when (placement) {
      "ad_loading" -> {
        "LOADING_AD"
      }
      "ad_connect" -> {
        "CONNECT_AD"
      }
      "ad_downloader" -> {
        "DOWNLOADER_AD"
      }
      "ad_downloader_native" -> {
        "DOWNLOADER_NATIVE_AD"
      }
      "ad_home_native" -> {
        "HOME_NATIVE_AD"
      }
      "ad_result_native" -> {
        "RESULT_NATIVE_AD"
      }
      else -> {
        ""
      }
    }
  }

  val displayKey: String get() {
    return when (placement) {
      "ad_loading" -> {
        "key_load_display_num"
      }
      "ad_connect" -> {
        "key_connect_display_num"
      }
      "ad_downloader" -> {
        "key_downloader_display_num"
      }
      "ad_downloader_native" -> {
        "key_downloader_native_display_num"
      }
      "ad_home_native" -> {
        "key_home_display_num"
      }
      "ad_result_native" -> {
        "key_result_display_num"
      }
      else -> {
        ""
      }
    }
  }

  /**
   * Reads the stored count under displayKey, with 0 when nothing is stored; clickCount below does
   * the same with clickKey.
   */
  val displayCount get() = PrefsStore.prefs.getInt(displayKey, 0)

  val clickKey: String get() {
    return when (placement) {
      "ad_loading" -> {
        "key_load_click_num"
      }
      "ad_connect" -> {
        "key_connect_click_num"
      }
      "ad_downloader" -> {
        "key_downloader_click_num"
      }
      "ad_downloader_native" -> {
        "key_downloader_native_click_num"
      }
      "ad_home_native" -> {
        "key_home_click_num"
      }
      "ad_result_native" -> {
        "key_result_click_num"
      }
      else -> {
        ""
      }
    }
  }

  val clickCount get() = PrefsStore.prefs.getInt(clickKey, 0)


  val name: String get() {
    return when (placement) {
      "ad_loading" -> {
        "Loading"
      }
      "ad_connect" -> {
        "Connect"
      }
      "ad_downloader" -> {
        "Downloader"
      }
      "ad_downloader_native" -> {
        "DownloaderNative"
      }
      "ad_home_native" -> {
        "HomeNative"
      }
      "ad_result_native" -> {
        "ResultNative"
      }
      else -> ""
    }
  }

  /**
   * For "ad_connect", integer must be non-null or the !! throws NullPointerException; 1, 2 and 3
   * each pick a label, and any other value gives "unknown". The other placements ignore integer.
   */
  fun getLabel(integer: Int? = null): String {
    return when (placement) {
      "ad_loading" -> {
        // Evaluated at call time, so the same "ad_loading" placement yields "ho" while
        // AppState.visible is true and "co" otherwise.
        if (AppState.visible) {
          //热启动
          "ho"
        } else {
          "co"
        }
      }
      "ad_connect" -> {
        when (integer!!) {
          1 -> {
            "net"
          }
          2 -> {
            "unnet"
          }
          3 -> {
            "downloader"
          }
          else -> {
            "unknown"
          }
        }
      }
      "ad_downloader" -> {
        "back"
      }
      "ad_downloader_native" -> {
        "downloader"
      }
      "ad_home_native" -> {
        "home"
      }
      "ad_result_native" -> {
        "resultPage"
      }
      else -> "other"
    }
  }

  /**
   * Differs from getLabel for some keys: "ad_connect" gives "connect" whatever integer getLabel
   * was given, and both downloader keys give "downloader".
   */
  val location: String get() {
    return when (placement) {
      "ad_loading" -> {
        if (AppState.visible) {
          //热启动
          "hotLaunch"
        } else {
          "coldLaunch"
        }
      }
      "ad_connect" -> {
        "connect"
      }
      "ad_downloader" -> {
        "downloader"
      }
      "ad_downloader_native" -> {
        "downloader"
      }
      "ad_home_native" -> {
        "home"
      }
      "ad_result_native" -> {
        "resultPage"
      }
      else -> "other"
    }
  }
}
