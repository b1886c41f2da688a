/* Stand-in for the Tencent XGPush SDK's XGPushClickedResult (no registry serves that SDK). */
package com.tencent.android.tpush;

public class XGPushClickedResult {
}
