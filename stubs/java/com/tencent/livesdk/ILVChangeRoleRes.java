/*
 * Stand-in for the Tencent live SDK's role-change result.
 */
package com.tencent.livesdk;

public class ILVChangeRoleRes {
}
