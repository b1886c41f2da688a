/* Stand-in for the Getui push SDK's GTCmdMessage (no registry serves that SDK). */
package com.igexin.sdk.message;

public class GTCmdMessage {
}
