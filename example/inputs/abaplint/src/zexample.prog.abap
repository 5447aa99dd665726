REPORT zexample.
DATA lv_count TYPE i.
DATA lv_unused TYPE string.
data lv_text TYPE string.
MOVE 1 TO lv_count.
lv_text = 'Count'.
WRITE: / lv_text, lv_count.
