/* ${mcu}: initialisation of the configured peripherals. Written by code generation. */
#include "peri_init.h"

void peripherals_init(void)
{
    /* GPIO */
<#list gpioPorts as port>
    rcu_periph_clock_enable(RCU_${port});
</#list>
<#list pins as pin>
    /* ${pin.name} (${pin.peri}):<#list pin.config as k, v> ${k}=${v}<#sep>,</#sep></#list> */
</#list>

    /* DMA */
<#list dmaChannels as ch>
    /* ${ch.channel}: ${ch.request} (${ch.peri})<#list ch.config as k, v>, ${k}=${v}</#list> */
</#list>

    /* peripherals */
<#list peripherals as peri>
    rcu_periph_clock_enable(RCU_${peri.name});
</#list>

    /* NVIC */
<#if priorityGroup??>
    nvic_priority_group_set(${priorityGroup});
</#if>
<#list interrupts as irq>
    nvic_irq_enable(${irq.name}, ${irq.name?upper_case}_PREEMPT_PRIORITY, ${irq.name?upper_case}_SUB_PRIORITY);
</#list>
}
