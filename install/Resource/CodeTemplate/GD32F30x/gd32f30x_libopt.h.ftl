/* The peripheral library headers the project uses. Kept when it exists, unless overwriting
   configuration files is allowed. */
#ifndef GD32F30X_LIBOPT_H
#define GD32F30X_LIBOPT_H

#include "gd32f30x_rcu.h"
#include "gd32f30x_gpio.h"
#include "gd32f30x_dma.h"
#include "gd32f30x_usart.h"
#include "gd32f30x_i2c.h"
#include "gd32f30x_adc.h"
#include "gd32f30x_misc.h"

#endif /* GD32F30X_LIBOPT_H */
