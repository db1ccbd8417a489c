<#-- GD32F30x: gpio_init(port, mode, speed, pin); an input pin's pull-up or pull-down is its mode -->
<#list pins as pin>
<#if pin.config.GPIOMode??>
    /* ${pin.name} (${pin.peri}) */
    gpio_init(${pin.port}, ${(pin.config.GPIOMode == "GPIO_MODE_IN_FLOATING")?then(pin.config.PullUpDown!pin.config.GPIOMode, pin.config.GPIOMode)}, ${pin.config.MaxSpeed}, ${pin.pin});
<#if pin.config.OutputLevel??>
    gpio_bit_write(${pin.port}, ${pin.pin}, ${pin.config.OutputLevel});
</#if>
</#if>
</#list>
