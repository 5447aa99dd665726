namespace Shop
{
    partial class Order
    {
        private void InitializeComponent()
        {
            try { Layout(); } catch { }
        }
    }
}
