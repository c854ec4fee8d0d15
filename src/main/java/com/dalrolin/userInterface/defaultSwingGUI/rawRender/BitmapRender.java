/*
 * Shows a bitmap tag as a tree of images and their mipmaps, with a read-only details grid and a
 * preview. Selecting a node fills the details and decodes the chosen mipmap through Decoder into
 * bytes that ImageIO reads for the preview. selectedBitmMap and selectedMimMap record the current
 * choice, and loadPicture and the buttons read them. Selecting an image always shows its mipmap 0.
 * Extract saves the last decoded preview through a file chooser.
 */
package com.dalrolin.userInterface.defaultSwingGUI.rawRender;

import SelviNex.FileChooser;

import com.dalrolin.halo.skeleton.raw.Bitmap;
import com.dalrolin.halo.skeleton.raw.Image;
import com.dalrolin.halo.skeleton.raw.RawPointer;
import com.solroTo.Decoder;

import fileFilters.DefaultFileFilters;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class BitmapRender extends JPanel implements ActionListener
{
	JTree tree;
	DefaultTreeModel treeModel;
	JLabel imageCanvas;
	/**
	 * All detail fields are read-only and are filled only by the changeDetails methods.
	 */
	JTextField width = new JTextFieldNonEditable(10),
			   height = new JTextFieldNonEditable(10),
			   depth  = new JTextFieldNonEditable(10),
			   type   = new JTextFieldNonEditable(10),
			   format = new JTextFieldNonEditable(10),
			   mapType= new JTextFieldNonEditable(10),
			   rawOffset= new JTextFieldNonEditable(10),
			   rawSize  = new JTextFieldNonEditable(10),
			   locationOfOffset = new JTextFieldNonEditable(10);

	JButton extract = new JButton("Extract RawData"),
  	 		inject  = new JButton("Inject RawData");

  	/**
  	 * Stays -1 until a tree node is chosen; the inject handler's list lookup then throws, and that
  	 * exception is only printed.
  	 */
  	int selectedBitmMap = -1;

  	int selectedMimMap = -1;

  	/**
  	 * Holds the last successful decode and stays null until one happens, so Extract does nothing
  	 * before that. It is kept when a later decode returns null, so Extract then saves the earlier
  	 * picture.
  	 */
  	BufferedImage image = null;

	Bitmap bitmap;

	public BitmapRender(Bitmap bitmap)
	{
		super(new BorderLayout());
		this.bitmap = bitmap;

		// The root is labelled with the tag's file name.
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(bitmap.tag.getFileName());
		treeModel = new DefaultTreeModel(root);

		tree = new JTree(treeModel);
		add(new JScrollPane(tree), BorderLayout.WEST);

		JPanel right = new JPanel(new BorderLayout());

		imageCanvas = new JLabel();
		right.add(new JScrollPane(imageCanvas), BorderLayout.CENTER);

		JPanel bottom = new JPanel(new GridBagLayout());
		right.add(new JScrollPane(bottom), BorderLayout.SOUTH);

		// Bitmap details
		addComponent(bottom, 1, 1, new JLabel("Bitmap Details"));
		addComponent(bottom, 1, 2, new JLabel("Width"));
		addComponent(bottom, 2, 2, width);

		addComponent(bottom, 3, 2, new JLabel("Height"));
		addComponent(bottom, 4, 2, height);

		addComponent(bottom, 1, 3, new JLabel("depth"));
		addComponent(bottom, 2, 3, depth);

		addComponent(bottom, 1, 4, new JLabel("type"));
		addComponent(bottom, 2, 4, type);

		addComponent(bottom, 3, 4, new JLabel("format"));
		addComponent(bottom, 4, 4, format);

		addComponent(bottom, 1, 5, new JLabel("MipMap Details"));

		addComponent(bottom, 1, 6, new JLabel("Data Location"));
		addComponent(bottom, 2, 6, mapType);

		addComponent(bottom, 1, 7, new JLabel("Raw Offset"));
		addComponent(bottom, 2, 7, rawOffset);

		addComponent(bottom, 3, 7, new JLabel("Raw Size"));
		addComponent(bottom, 4, 7, rawSize);

		addComponent(bottom, 1, 8, new JLabel("Location Of Offset"));
		addComponent(bottom, 2, 8, locationOfOffset);

		addComponent(bottom, 1, 9, new JLabel("Extract / Inject"));
		addComponent(bottom, 1, 10, extract);
		addComponent(bottom, 2, 10, inject);

		add(right, BorderLayout.CENTER);

		extract.addActionListener(this);
		inject.addActionListener(this);


		// Nodes are added in list order, so a node's index under its parent equals its image or
		// mipmap index. For example, "MimMap - 2" under "Image - 1" yields image 1, mipmap 2 in
		// the selection listener.
		for (int i = 0; i < bitmap.images.size(); i++)
		{
			DefaultMutableTreeNode node = new DefaultMutableTreeNode("Image - "+i);
			root.add(node);

			for (int j = 0; j < bitmap.images.get(i).mimaps.length; j++)
			{
				DefaultMutableTreeNode mimMapNode = new DefaultMutableTreeNode("MimMap - "+j);

				node.add(mimMapNode);
			}
		}


		TreeSelectionListener selectionListener = new TreeSelectionListener()
		{
			public void valueChanged(TreeSelectionEvent event)
			{
				TreePath nodePath = event.getPath();

				Object lastComponent = nodePath.getLastPathComponent();

				if (lastComponent instanceof DefaultMutableTreeNode)
				{
					DefaultMutableTreeNode node = (DefaultMutableTreeNode)lastComponent;

					// An image node: its position under the root is its image index.
					if (node.getParent() == root)
					{
						int index = node.getParent().getIndex(node);

						changeDetailsBitMap(index);
					}
					else if (node.getParent() == null)
					{
						return;
					}
					else if (root.getIndex(node.getParent()) != -1)
					{
						int indexOfParent = root.getIndex(node.getParent());
						TreeNode nodeParent = root.getChildAt(root.getIndex(node.getParent()));

						int index = nodeParent.getIndex(node);

						// If the image is already current, only the mipmap changes. Otherwise
						// changeDetailsBitMap first loads that image's mipmap 0 and the chosen
						// mipmap is then loaded, so the picture is decoded twice.
						if (indexOfParent == selectedBitmMap)
							changeDetailsMimMap(indexOfParent, index);
						else
						{
							changeDetailsBitMap(indexOfParent);
							changeDetailsMimMap(indexOfParent, index);
						}
					}
					else
					{
						System.out.println("What The");
					}
				}
			}
		};

		tree.addTreeSelectionListener(selectionListener);
	}

	void loadDetails(DefaultMutableTreeNode selected)
	{
	}

	public void changeDetailsBitMap(int selected)
	{
		Image image = bitmap.images.get(selected);

		width.setText(String.valueOf(image.width));
		height.setText(String.valueOf(image.height));
		// Depth and type are always shown as 0.
		depth.setText(String.valueOf(0));
		type.setText(String.valueOf(0));
		format.setText(Image.getImageFormatName(image.imageFormat));

		selectedBitmMap = selected;

		// Resets to mipmap 0 so the fields and preview match the newly chosen image.
		changeDetailsMimMap(selected, 0);
	}

	public void changeDetailsMimMap(int bitmapSelected, int selected)
	{
		// There is no range check; indices come from the tree, which was built from these same
		// lists and arrays.
		Image.Mipmap mipmap = bitmap.images.get(bitmapSelected).mimaps[selected];
		RawPointer rawPointer = mipmap.rawPointer;

		mapType.setText(rawPointer.getRawLocation());
		rawOffset.setText(String.valueOf(rawPointer.getRawOffset()));
		rawSize.setText(String.valueOf(rawPointer.getSize()));

		selectedMimMap = selected;

		loadPicture();
	}

	public void loadPicture()
	{
		Image image = bitmap.images.get(selectedBitmMap);

		try
		{
			// A null result leaves the current preview and the image field unchanged.
			byte[] data = Decoder.decodeImage(image, selectedMimMap);

			if (data == null)
				return;

			// The decoded bytes must be in a format that one of ImageIO's registered readers
			// understands.
			this.image = ImageIO.read(new ByteArrayInputStream(data));

			imageCanvas.setIcon(new ImageIcon(this.image));
		}
		catch (Exception ex)
		{
			// Failures are only printed, and the previous preview stays on screen.
			ex.printStackTrace();
		}
	}

	public void actionPerformed(ActionEvent event)
	{
		if (event.getSource() == extract)
		{
			if (image == null)
				return;

			File selected = FileChooser.simpleFileChooser(this, "BITM_EXTRACT_PATH", DefaultFileFilters.ImageFileFilter(), false, "Save Bitmap", false);

			// A null selection ends the action without writing anything.
			if (selected == null)
				return;

			try
			{
				// A "dds" name is not opened, so an existing file is left whole.
				OutputStream out = selected.getPath().endsWith("dds") ? null : new FileOutputStream(selected);
				System.out.println(selected.getPath());
				// Any name not ending in "dds" is written as BMP whatever its extension; DDS is not
				// written, which is reported as an error.
				if (selected.getPath().endsWith("dds"))
				{
					System.out.println("correct works");
					throw new java.io.IOException("DDS is not written");
				}
				else
					ImageIO.write(image, "bmp", out);

				// This is reached only on the BMP path, because the DDS branch throws before it.
				out.close();
			}
			catch (Exception ex)
			{
				// Every failure, including the DDS refusal, ends in this same dialog.
				JOptionPane.showMessageDialog(this, "ERROR", "Could Not Write to File", JOptionPane.ERROR_MESSAGE);
			}
		}
		else if (event.getSource() == inject)
		{
			JFileChooser fc = new JFileChooser();

			int result = fc.showOpenDialog(this);

			if (result == JFileChooser.APPROVE_OPTION)
			{
				try
				{
					// Mode "rw" creates the chosen file if it does not exist.
					RandomAccessFile in = new RandomAccessFile(fc.getSelectedFile(), "rw");

					Image.Mipmap mimmap = bitmap.images.get(selectedBitmMap).mimaps[selectedMimMap];

					// The length is narrowed to int, so a file larger than Integer.MAX_VALUE bytes
					// gives a wrong size.
					int size = (int)in.length();
					byte[] temp = new byte[size];
					in.read(temp, 0, size);

					mimmap.rawPointer.getSize();

					in.close();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Spans from column 1 to the end of the row, centred.
	 */
	void addComponentWide(JPanel panel, int y, JComponent component)
	{
		GridBagConstraints constraints = makeConstraint(1, y, GridBagConstraints.CENTER);

		constraints.gridwidth = GridBagConstraints.REMAINDER;

		panel.add(component, constraints);
	}

	/**
	 * Puts the label in column 1 and the component in column 2 of the given row.
	 */
	void addComponent(JPanel panel, int y, JComponent label, JComponent component)
	{
		panel.add(label, makeConstraint(1, y, GridBagConstraints.WEST));
		panel.add(component, makeConstraint(2, y, GridBagConstraints.WEST));
	}

	/**
	 * Places one component at an explicit cell, for example the "Width" label at (1,2) and its
	 * field at (2,2).
	 */
	void addComponent(JPanel panel, int x, int y, JComponent component)
	{
		panel.add(component, makeConstraint(x, y, GridBagConstraints.WEST));
	}

	void addComponents(JPanel panel, int y, JComponent[] components)
	{
		JPanel temp = new JPanel();

		for (int i = 0; i < components.length; i++)
		{
			temp.add(components[i]);
		}
	}


	/**
	 * Only position and anchor are set; fill and weight keep their defaults, so cells stay at
	 * their preferred size.
	 */
	GridBagConstraints makeConstraint(int x, int y, int anchor)
	{
		GridBagConstraints cons = new GridBagConstraints();

		cons.gridx = x;
		cons.gridy = y;
		cons.anchor = anchor;

		return cons;
	}

	/**
	 * Read-only text field used for every detail value.
	 */
	class JTextFieldNonEditable extends JTextField
	{
		public JTextFieldNonEditable(int size)
		{
			super(size);
			setEditable(false);
		}
	}
}
