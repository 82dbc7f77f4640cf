/*
 * Converts between the protobuf SyncType enum and the integer codes kept in sync columns.
 */
package com.quavanor.mobile.fangpp.db;

import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto;

public class EntityUtil {
    public static final int NOT_SYNCED = 0;
    public static final int IS_SYNCED = 1;

    /**
     * DELETE, EDIT, SYNC_OK and SYNC_ERROR map to 1 through 4. Any other constant, such as ADD,
     * falls to NOT_SYNCED (0), and a null argument throws NullPointerException at the switch.
     */
    public static int getSyncTypeValue(FangpaipaiPbProto.FangpaipaiPb.SyncType syncType) {
        int ret = NOT_SYNCED;
        switch (syncType) {
            case DELETE:
                ret = 1;
                break;
            case EDIT:
                ret = 2;
                break;
            case SYNC_OK:
                ret = 3;
                break;
            case SYNC_ERROR:
                ret = 4;
                break;
        }
        return ret;
    }

    /**
     * Reverses getSyncTypeValue for codes 0 to 3. Every other code, including 4 and unknown values
     * like 9, keeps the SYNC_ERROR default, so SYNC_ERROR still round-trips through 4.
     */
    public static FangpaipaiPbProto.FangpaipaiPb.SyncType getPbSyncType(int iSyncType) {
        FangpaipaiPbProto.FangpaipaiPb.SyncType ret = FangpaipaiPbProto.FangpaipaiPb.SyncType.SYNC_ERROR;
        switch (iSyncType) {
            case NOT_SYNCED:
                ret = FangpaipaiPbProto.FangpaipaiPb.SyncType.ADD;
                break;
            case 1:
                ret = FangpaipaiPbProto.FangpaipaiPb.SyncType.DELETE;
                break;
            case 2:
                ret = FangpaipaiPbProto.FangpaipaiPb.SyncType.EDIT;
                break;
            case 3:
                ret = FangpaipaiPbProto.FangpaipaiPb.SyncType.SYNC_OK;
                break;
        }
        return ret;
    }

}
