/* The peripheral library headers the project uses. Kept when it exists, unless overwriting
   configuration files is allowed. */
#ifndef GD32G5X3_LIBOPT_H
#define GD32G5X3_LIBOPT_H

#include "gd32g5x3_rcu.h"
#include "gd32g5x3_gpio.h"
#include "gd32g5x3_dma.h"
#include "gd32g5x3_usart.h"
#include "gd32g5x3_i2c.h"
#include "gd32g5x3_adc.h"
#include "gd32g5x3_misc.h"

#endif /* GD32G5X3_LIBOPT_H */
