/* ${middleWare}: the parameters of its tabs. Written by code generation. */
#ifndef FREERTOS_CONFIG_H
#define FREERTOS_CONFIG_H

<#list params as p>
#define config${p.macro} ${p.value}
</#list>

#endif /* FREERTOS_CONFIG_H */
