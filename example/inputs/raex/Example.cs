using System;

namespace Example
{
    public class Example
    {
        public void Run()
        {
            try
            {
                Console.WriteLine("Running the example with a message that is long enough to make this line exceed the limit.");
            }
            catch (Exception)
            {
            }
        }
    }
}
