package kd.fi.bcm.business.mergecontrol;

import kd.fi.bcm.business.allinone.model.McStatus;

public class MergeStatusHelper {

    public static McStatus getMcStatus(long model, long scene, long year, long period, long org) {
        return McStatus.getMcStatus(model, org, scene, year, period);
    }
}
