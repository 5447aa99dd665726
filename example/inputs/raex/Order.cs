namespace Shop
{
    public partial class Order
    {
        public void Save()
        {
            try { Store(); } catch (Exception) { }
        }
    }
}
