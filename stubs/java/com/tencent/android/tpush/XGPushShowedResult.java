/* Stand-in for the Tencent XGPush SDK's XGPushShowedResult (no registry serves that SDK). */
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
