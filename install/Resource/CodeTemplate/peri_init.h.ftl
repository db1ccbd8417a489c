/* ${mcu}: configured peripheral parameters and interrupt priorities. Written by code generation. */
#ifndef PERI_INIT_H
#define PERI_INIT_H

#include "${series?lower_case}.h"

<#list peripherals as peri>
/* ${peri.name} */
<#list peri.params as p>
#define ${peri.name}_${p.macro} ${p.value}
</#list>

</#list>
<#list pins as pin>
<#if pin.label??>
/* ${pin.name}: ${pin.label} */
#define ${pin.label}_PORT ${pin.port}
#define ${pin.label}_PIN ${pin.pin}
</#if>
</#list>
<#list interrupts as irq>
#define ${irq.name?upper_case}_PREEMPT_PRIORITY ${irq.preemptPriority}
#define ${irq.name?upper_case}_SUB_PRIORITY ${irq.subPriority}
</#list>

void peripherals_init(void);

#endif /* PERI_INIT_H */
