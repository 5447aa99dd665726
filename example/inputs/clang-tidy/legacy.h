inline int old_value() {
  return undefined_value;
}
