<#-- ${moduleName} driver: one init function per initializer writing its registers, and the ISR when the interrupt is on. -->
<#assign n = moduleName?replace("CMP", "")>
#include <xc.h>
#include "${moduleName?lower_case}.h"
<#list model.initializers as init>

void ${moduleName}_${init.name}(void)
{
<#if init.comment?has_content>
    // ${init.comment}
</#if>
<#list init.registers as reg>
    // <#list reg.settings as s>${s.name} ${init.getOption(s.name)}<#sep>; </#list>
    ${reg.name} = ${init.getRegisterValue(reg)};
</#list>
<#if init.additionalSettings.cvrefsettingvalue??>
<#list init.registers as reg><#list reg.settings as s><#if s.alias == "C" + n + "RSEL">
    // CVREF source select
    ${reg.name}bits.${s.name} = ${init.additionalSettings.cvrefsettingvalue};
</#if></#list></#list>
</#if>
}
</#list>
<#if useInterrupt>

void ${moduleName}_ISR(void)
{
    // clear the comparator interrupt flag
    PIR2bits.C${n}IF = 0;
}
</#if>
