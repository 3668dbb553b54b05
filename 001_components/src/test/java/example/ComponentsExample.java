package example;

import components.AbstractDirectRenderGraph;
import components.EButton;
import components.EComboBox;
import components.EFancyButton;
import components.ELabel;
import components.EToggleButton;

import garnerio.EApplication;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.util.Random;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * An EApplication of the library's controls: the loader with a message while loading, the options
 * side bar (the app bar's Options button slides it), and a content panel of the controls around a
 * graph. The combo box picks the graph's unit, "New values" feeds it, "Fill" fills it, and Reload
 * swaps in a new content panel under the loader.
 * Needs ENM_DATA (EApplication reads the driver's default path) and, on X11,
 * -Dswing.bufferPerWindow=false -Dswing.volatileImageBufferEnabled=false so the direct-render
 * controls draw. The argument "debug" keeps uncaught exceptions on the console.
 */
public class ComponentsExample extends EApplication
{
    private final Random random = new Random();

    public ComponentsExample(final String[] args)
    {
        // icon, app-bar image and Options button strip are names under resources/
        super("Components Example", "components-example.log", "1.0", "exampleIcon.png", "exampleAppBar.png", "", "exampleButton.png", args.length > 0 && args[0].equals("debug"));
    }

    public static void main(final String[] args)
    {
        (new ComponentsExample(args)).run();
    }

    @Override
    public boolean onLoad()
    {
        this.setLoaderMessage("Loading the example");
        this.showLoader();
        this.timedSequenceStart();

        final JPanel options = new JPanel(new GridLayout(8, 1));
        options.add(new ELabel("Options", ELabel.HORIZONTAL_LEFT));
        options.add(new ELabel("Nothing to set", ELabel.HORIZONTAL_LEFT));
        this.setOptionsPanel(options);

        this.setContent(this.page());
        // keeps the loader up for at least a second
        this.timedSequenceBlock(1000);
        return true;
    }

    @Override
    public boolean onUnload()
    {
        return true;
    }

    /**
     * A new content panel: a row of controls above a graph of random values.
     */
    private JPanel page()
    {
        final ValueGraph graph = new ValueGraph();
        final EComboBox unit = new EComboBox(new String[] {"KB/s", "MB/s", "GB/s"});
        final EButton values = new EButton("New values");
        final EToggleButton fill = new EToggleButton("Fill", 120, 170, 230);
        final EFancyButton reload = new EFancyButton("Reload");
        final double[] samples = new double[31];

        final Runnable feed = () ->
        {
            final double scale = Math.pow(1000, unit.getSelectedIndex() + 1);
            final double[] shown = new double[samples.length];
            for (int i = 0; i < shown.length; i++)
            {
                shown[i] = samples[i] * scale;
            }
            graph.setValues(shown);
        };
        final Runnable renew = () ->
        {
            for (int i = 0; i < samples.length; i++)
            {
                samples[i] = 100 + 900 * this.random.nextDouble();
            }
            feed.run();
        };
        renew.run();
        values.addActionListener(event -> renew.run());
        unit.addActionListener(event -> feed.run());
        fill.addActionListener(event -> graph.setFilled(fill.isSelected()));
        // setContent blocks through the fade, so it runs off the event thread
        reload.addActionListener(event -> new Thread(() ->
        {
            this.setLoaderMessage("Reloading");
            this.showLoader();
            this.setContent(this.page());
            this.hideLoader();
        }).start());

        final JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 10));
        row.setOpaque(false);
        row.add(sized(new ELabel("Throughput", ELabel.HORIZONTAL_LEFT), 100, 28));
        row.add(sized(unit, 140, 24));
        row.add(sized(values, 110, 28));
        row.add(sized(fill, 70, 28));
        row.add(sized(reload, 100, 24));

        final JPanel page = new JPanel(new BorderLayout());
        page.setOpaque(false);
        page.add(row, BorderLayout.NORTH);
        page.add(graph, BorderLayout.CENTER);
        return page;
    }

    private static JComponent sized(final JComponent component, final int width, final int height)
    {
        component.setPreferredSize(new Dimension(width, height));
        return component;
    }

    /**
     * A line graph of values against their index, the y axis from 0 to the largest value.
     */
    public static class ValueGraph extends AbstractDirectRenderGraph
    {
        private static final Color LINE = new Color(40, 90, 160);
        private static final Color AREA = new Color(40, 90, 160, 70);

        private double[] values = new double[0];
        private boolean filled;

        public ValueGraph()
        {
            // the library's paddings, with 6 x and 5 y divisions
            super(100, 20, 25, 40, 20, 35, 15, 6, 5, true, true);
            this.xLabel = "seconds".toCharArray();
            this.yLabel = "bytes/s".toCharArray();
        }

        public void setValues(final double[] values)
        {
            this.values = values.clone();
            this.highX = values.length - 1;
            this.highY = 0;
            for (final double value : values)
            {
                this.highY = Math.max(this.highY, value);
            }
            this.repaint();
        }

        public void setFilled(final boolean filled)
        {
            this.filled = filled;
            this.repaint();
        }

        @Override
        protected boolean hasData()
        {
            return this.values.length > 1 && this.highY > 0;
        }

        @Override
        protected void drawGraph(final Graphics2D g, final int width, final int height)
        {
            final int n = this.values.length;
            final int bottom = height - this.bottomPadding;
            final int[] xs = new int[n + 2];
            final int[] ys = new int[n + 2];
            for (int i = 0; i < n; i++)
            {
                xs[i] = this.leftPadding + (int) ((width - this.leftPadding - this.rightPadding) * i / this.highX);
                ys[i] = bottom - (int) ((bottom - this.topPadding) * this.values[i] / this.highY);
            }
            xs[n] = xs[n - 1];
            xs[n + 1] = xs[0];
            ys[n] = ys[n + 1] = bottom;

            if (this.filled)
            {
                g.setColor(AREA);
                g.fillPolygon(xs, ys, n + 2);
            }
            g.setColor(LINE);
            g.drawPolyline(xs, ys, n);
        }

        @Override
        protected void renderGraphLine(final int x, final int y, final int width, final int[] buffer)
        {
        }
    }
}
