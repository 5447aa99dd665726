#include "util.h"

int clamp(int value) {
  if (value > 10);
  return twice(value);
}
