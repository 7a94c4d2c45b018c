/*
 * Adds to UICallBack a success callback that carries a UMAccountInPacket; SimpleAccountUICallBack
 * gives all four methods empty bodies, so callers override only the ones they need.
 */
package com.um.account.mgr;

import com.um.account.packet.UMAccountInPacket;
import com.um.http.Inpacket;
import com.um.http.OutPacket;
import com.um.http.UICallBack;

public interface AccountUICallBack extends UICallBack {
    public void onSuccessful(UMAccountInPacket inpacket, int token);

    public static class SimpleAccountUICallBack implements AccountUICallBack {
        @Override
        public void onNetError(int errorId, String errorMsg, OutPacket outpacket, int taskId) {
        }

        @Override
        public void onSuccessful(Inpacket inpacket, int taskId) {
        }

        @Override
        public void onCancel(OutPacket outpacket, int taskId) {
        }

        @Override
        public void onSuccessful(UMAccountInPacket inpacket, int taskId) {
        }

    }
}
