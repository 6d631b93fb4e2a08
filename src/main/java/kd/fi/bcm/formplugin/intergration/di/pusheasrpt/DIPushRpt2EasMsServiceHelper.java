package kd.fi.bcm.formplugin.intergration.di.pusheasrpt;

import kd.fi.bcm.formplugin.intergration.pusheasrpt.PushRpt2EasMsServiceHelper;

/**
 * Stand-in for the push of data-integration report data to the outside ERP: reports its pushes
 * as the plain push stand-in does.
 */
public class DIPushRpt2EasMsServiceHelper extends PushRpt2EasMsServiceHelper {
}
