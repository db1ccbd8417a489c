/* ${mcu}: initialisation of the configured peripherals. Written by code generation. */
#include "peri_init.h"

void peripherals_init(void)
{
<#if dmaChannels?has_content>
    dma_parameter_struct dma_init_struct;
</#if>
<#if mdmaChannels?has_content>
    mdma_parameter_struct mdma_init_struct;
</#if>
    /* GPIO */
<#list gpioPorts as port>
    rcu_periph_clock_enable(RCU_${port});
</#list>
<#include series + "/gpio_init.ftl">

    /* DMA */
<#assign dmaFields = {"Direction": "direction", "Priority": "priority", "Peripheral Increment": "periph_inc",
    "Memory Increment": "memory_inc", "Peripheral Data Width": "periph_width", "Memory Data Width": "memory_width",
    "Memory Address": "memory_addr"}>
<#list dmaChannels as ch>
<#assign dma = ch.channel?keep_before("_"), dmaCh = "DMA_" + ch.channel?keep_after("_")>
    /* ${ch.channel}: ${ch.request} (${ch.peri}) */
    rcu_periph_clock_enable(RCU_${dma});
    dma_deinit(${dma}, ${dmaCh});
    dma_struct_para_init(&dma_init_struct);
<#list ch.config as k, v>
<#if dmaFields[k]??>
    dma_init_struct.${dmaFields[k]} = ${v};
</#if>
</#list>
    dma_init(${dma}, ${dmaCh}, &dma_init_struct);
<#if (ch.config.Mode!"") == "DMA_CIRCULAR">
    dma_circulation_enable(${dma}, ${dmaCh});
</#if>
</#list>
<#if mdmaChannels?has_content>

    /* MDMA */
    rcu_periph_clock_enable(RCU_MDMA);
</#if>
<#assign mdmaFields = {"Trigger Mode": "trigger_mode", "List Type": "list_type", "Priority": "priority",
    "Source Data Width": "source_width", "Destination Data Width": "destination_width",
    "Source Address": "source_addr", "Destination Address": "destination_addr"}>
<#list mdmaChannels as ch>
    /* ${ch.channel}: ${ch.request} (${ch.peri}) */
    mdma_deinit(${ch.channel});
    mdma_para_struct_init(&mdma_init_struct);
<#list ch.config as k, v>
<#if mdmaFields[k]??>
    mdma_init_struct.${mdmaFields[k]} = ${v};
</#if>
</#list>
    mdma_init(${ch.channel}, &mdma_init_struct);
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
