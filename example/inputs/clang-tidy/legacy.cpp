#include "legacy.h"

int legacy() {
  return 0;
}
