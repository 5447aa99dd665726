namespace Shop
{
    public class Other
    {
        public void Run()
        {
            try { Work(); } catch (Exception) { }
        }
    }
}
