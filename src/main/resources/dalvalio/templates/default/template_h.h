<#-- ${moduleName} driver header: a prototype for each function of the C file. -->
#ifndef ${moduleName}_H
#define ${moduleName}_H
<#list model.initializers as init>

void ${moduleName}_${init.name}(void);
</#list>
<#if useInterrupt>

void ${moduleName}_ISR(void);
</#if>

#endif
