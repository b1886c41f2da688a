/* Stand-in for the Getui push SDK's GTNotificationMessage (no registry serves that SDK). */
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
