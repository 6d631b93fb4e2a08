package kd.fi.bcm.formplugin.invest;

import java.util.Arrays;
import java.util.Collection;

/**
 * 投资关系查询设置
 */
public class InvrelationSearchSetPlugin {

    /** 不引入的变动类型（期初、期末） */
    public static Collection<String> noIntroduceInvType = Arrays.asList("BegBalance", "EndBalance");
}
