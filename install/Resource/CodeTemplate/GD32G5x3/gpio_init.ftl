<#-- GD32G5x3: gpio_mode_set(port, mode, pull, pin), and for an output mode (its value "mode,output type")
     gpio_output_options_set(port, output type, speed, pin) -->
<#list pins as pin>
<#if pin.config.GPIOMode??>
<#assign mode = pin.config.GPIOMode?split(",")>
    /* ${pin.name} (${pin.peri}) */
    gpio_mode_set(${pin.port}, ${mode[0]}, ${pin.config.PullUpDown}, ${pin.pin});
<#if mode[1]??>
    gpio_output_options_set(${pin.port}, ${mode[1]}, ${pin.config.MaxSpeed}, ${pin.pin});
</#if>
<#if pin.config.OutputLevel??>
    gpio_bit_write(${pin.port}, ${pin.pin}, ${pin.config.OutputLevel});
</#if>
</#if>
</#list>
